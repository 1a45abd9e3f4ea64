package ads;

/**
 * STAND-IN for the ad module's PickerCallback; only its PickerOptions, the styling of the
 * more-apps block, is used.
 */
public interface PickerCallback {
    class PickerOptions {
        public int headerColor;
        public String headerFont;
        public int backgroundColor;
        public String bodyFont;
        public int textColor;
        public int iconColor;
    }
}
