package daily.remind.drinkwater.widget.WheelPicker.entity;

import java.io.Serializable;

/**
 * An entry shown in a wheel picker. It is Serializable so it can be put into a Bundle.
 */
public interface WheelItem extends Serializable {
    /*Gets the text to display for this item*/
    String getName();
}
