package net.miStudy.fexplorer;

/**
 * Stand-in for the outside file-explorer library (net.miStudy.fexplorer), which no registry
 * serves: the members the app calls, doing the real work.
 *
 * Options of one FileViewActivity.loadDirectory call. The browser passes a fresh instance; the
 * stand-in has no options to set.
 */
public class LoadOptions {
}
