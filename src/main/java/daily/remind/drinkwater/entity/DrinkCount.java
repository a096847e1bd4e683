/*
 * Holds one int count, fixed at construction since no setter exists.
 */
package daily.remind.drinkwater.entity;

public class DrinkCount {
    private int count;

    public DrinkCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }
}
