package daily.remind.drinkwater.widget.WheelPicker.widget;

/**
 * Holder of the wheel divider style that TimePickerDialog takes.
 */
public class WheelView {
    /**
     * Colour and thickness in px of the lines around the selected wheel row.
     */
    public static class WheelViewStyle {
        protected int color = 0xFF83CDE6;
        protected int thickness = 1;

        public void setColor(int color) {
            this.color = color;
        }

        /**
         * TimePickerDialog passes this as-is to NumberPicker.setSelectionDividerHeight, so it is
         * in pixels and only takes effect on Android 10 (API 29) and later.
         */
        public void setThickness(int thickness) {
            this.thickness = thickness;
        }

        public int getThickness() {
            return thickness;
        }
    }
}
