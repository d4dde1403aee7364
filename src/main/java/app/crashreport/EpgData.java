package app.crashreport;

/**
 * The rating a request info is built with, kept as its base type; its callers use no member of it.
 */
public class EpgData extends EpgDataBase {
}
