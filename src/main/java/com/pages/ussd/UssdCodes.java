/*
 * Holds the USSD code strings and maps a selected option index to the code to dial. getOptionCode,
 * getOptionCodeAlt and getOptionCodeAlt2 are three lookups over the same option numbers. Options
 * with a three-code group (6, 10, 11, 12, 13, 15) go through lookupOptionCode, which takes column
 * 1, 2 or 0 of the group respectively. Other options pick a fixed entry from ussds, and options
 * without a case give null.
 */
package com.pages.ussd;

public class UssdCodes {
	public static final String[] ussds = { "*6363*3#", "*117*71*2#", "*117*73*2#", "*117*62*2#", "*117*81*2#",
			"*117*74*2#", "*117*36#", "*6363*2#", "*6363*6#", "*117*71#", "*117*73#", "*117*74#", "*117*71*4#",
			"*117*73*4#", "*117*74*4#", "*6363*7#", "*123*ff#", "*6363*4#", "*117*15#", "*117*16#", "*117*36*4#",
			"*117*36*2#", "*117*17*2#", "*117*15*4#", "*117*18*2#", "*117*16*4#" };

	/**
	 * Each row holds three related codes, and the column index passed to lookupOptionCode picks
	 * one of them.
	 */
	private final static String[][] GROUPS = { { "*117*71#", "*117*71*2#", "*117*71*4#" },
			{ "*117*73#", "*117*73*2#", "*117*73*4#" }, { "*117*36#", "*117*36*2#", "*117*36*4#" },
			{ "*117*74#", "*117*74*2#", "*117*74*4#" }, { "*117*15#", "*117*17*2#", "*117*15*4#" },
			{ "*117*16#", "*117*18*2#", "*117*16*4#" } };

	/**
	 * Bundle prices, compared with the balance as numbers.
	 */
	public static final String[] amounts = { "888", "1333.34", "1777.78", "2222.23", "4888", "10666" };

	private static String[] getUssdGroup0() {
		return GROUPS[0];
	}

	private static String[] getUssdGroup1() {
		return GROUPS[1];
	}

	private static String[] getUssdGroup2() {
		return GROUPS[2];
	}

	private static String[] getUssdGroup3() {
		return GROUPS[3];
	}

	private static String[] getUssdGroup4() {
		return GROUPS[4];
	}

	private static String[] getUssdGroup5() {
		return GROUPS[5];
	}

	private static String lookupOptionCode(int optionIdx, int stateIdx) {
		String[] group = null;
		// Option numbers do not follow row order: option 12 reads row 3 and option 6 reads row 2.
		// An option without a row returns null, and a stateIdx outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException.
		switch (optionIdx) {
		case 10:
			group = getUssdGroup0();
			break;
		case 11:
			group = getUssdGroup1();
			break;
		case 12:
			group = getUssdGroup3();
			break;
		case 13:
			group = getUssdGroup4();
			break;
		case 15:
			group = getUssdGroup5();
			break;
		case 6:
			group = getUssdGroup2();
			break;
		}

		return group == null ? null : group[stateIdx];
	}

	public final static String getFirstCode() {
		return ussds[0];
	}

	/**
	 * Substitutes the argument for the placeholder in ussds[16], so a PIN of 1234 gives
	 * *123*1234#. A null argument throws NullPointerException.
	 */
	public final static String withPin(String aPin) {
		return ussds[16].replace("ff", aPin);
	}

	public final static String getOptionCode(int aSelected) {
		String code = null;
		switch (aSelected) {
		case 0:
			code = ussds[1];

			break;
		case 1:
			code = ussds[2];

			break;
		case 2:
			code = ussds[3];

			break;
		case 4:
			code = ussds[4];

			break;
		case 5:
			code = ussds[5];

			break;
		case 6:
		// Every grouped option here takes column 1; option 6, for instance, resolves to
		// *117*36*2#. Options 3, 7 and 14, and anything above 16, return null.
		case 10: // *117*71#~10, *117*71*2#~1, *117*71*4#~2
		case 11: // *117*73#~11, *117*73*2#~1, *117*73*4#~2
		case 12: // *117*74*2#~1, *117*74*4#~2
		case 13: // *117*15#~13, *117*17*2#~1, *117*15*4#~2
		case 15: // *117*16#~15, *117*18*2#~1, *117*16*4#~2
			code = lookupOptionCode(aSelected, 1);
			break;
		case 8:
			code = ussds[17];

			break;
		case 9:
			code = ussds[18];

			break;
		case 16:
			code = ussds[19];

			break;
		}

		return code;
	}

	public final static String getCodeAt7() {
		return ussds[7];
	}

	public final static String getOptionCodeAlt(int aSelected) {
		String code = null;
		switch (aSelected) {
		case 0:
			code = ussds[12];

			break;
		case 1:
		// Options 1, 2 and 3 share one code, ussds[13], which is *117*73*4#.
		case 2:
		case 3:
			code = ussds[13];

			break;
		case 5:
			code = ussds[14];

			break;
		case 6:
		case 10:
		case 11:
		case 12:
		case 13:
		case 15:
			// Takes column 2 of each group, so option 13 gives *117*15*4#.
			code = lookupOptionCode(aSelected, 2);
			break;
		case 7:
			code = ussds[15];

			break;
		}

		return code;
	}

	public final static String getCodeAt8() {
		return ussds[8];
	}

	public final static String getOptionCodeAlt2(int aSelected) {
		String code = null;
		switch (aSelected) {
		case 0:
			code = ussds[9];

			break;
		// Options 1 to 3 share ussds[10], which is *117*73#.
		case 1:
		case 2:
		case 3:
			code = ussds[10];

			break;
		case 5:
			code = ussds[11];

			break;
		case 6:
		case 10: // *117*71#~10, *117*71*2#~1, *117*71*4#~2
		case 11: // *117*73#~11, *117*73*2#~1, *117*73*4#~2
		case 12: // *117*74*2#~1, *117*74*4#~2
		case 13: // *117*15#~13, *117*17*2#~1, *117*15*4#~2
		case 15: // *117*16#~15, *117*18*2#~1, *117*16*4#~2
			// Takes column 0 of each group, so option 15 gives *117*16#.
			code = lookupOptionCode(aSelected, 0);
			break;
		case 9:
			code = ussds[18];

			break;
		case 16:
			code = ussds[19];

			break;
		}

		return code;
	}

	public final static String getCodeAt17() {
		return ussds[17];
	}

	/**
	 * The MBB main menu, whose entries 1-7 are the *6363*N# codes above (3 balance, 7 cancel
	 * renewal, ...).
	 */
	public final static String getMbbMenuCode() {
		return "*6363#";
	}
}
