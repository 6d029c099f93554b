package router;

/** Test helper: the stand-in's USSD area (the mobile network it plays), logged in. */
public class UssdNetwork {
    public static UssdPages of(RouterStandIn router) {
        router.status.put("login", "1");
        for (RouterStandIn.Pages pages : router.areas)
            if (pages instanceof UssdPages) return (UssdPages) pages;
        return null;
    }
}
