/*
 * Stand-in for TourGuide's Pointer (a customised fork of worker8/TourGuide, not served here). The app
 * always passes null, so the stand-in draws no pointer.
 */
package tourguide;

public class Pointer {
}
