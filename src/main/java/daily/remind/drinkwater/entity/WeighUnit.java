/*
 * Holds two floats, mwKg and mwLbs, set together by the constructor or apart by setters; nothing
 * converts one into the other, and the class is Serializable.
 */
package daily.remind.drinkwater.entity;

import java.io.Serializable;

public class WeighUnit implements Serializable {
    private float mwKg;
    private float mwLbs;

    public WeighUnit(float mwKg, float mwLbs) {
        this.mwKg = mwKg;
        this.mwLbs = mwLbs;
    }

    public float getMwKg() {
        return this.mwKg;
    }

    public float getMwLbs() {
        return this.mwLbs;
    }

    public void setMwKg(float mwKg) {
        this.mwKg = mwKg;
    }

    public void setMwLbs(float mwLbs) {
        this.mwLbs = mwLbs;
    }
}
