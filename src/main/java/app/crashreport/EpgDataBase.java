package app.crashreport;

/**
 * The rating a request info stores; its callers use no member of it.
 */
public class EpgDataBase {
}
