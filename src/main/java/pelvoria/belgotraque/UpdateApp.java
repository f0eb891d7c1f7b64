package pelvoria.belgotraque;

/**
 * Holder for the application update; activity_update only creates it.
 */
public class UpdateApp {
}
