/*
 * Mutable bean of an int id, a name, an int image id, a description, a float hasWater and a
 * checked flag, each read and written directly with no validation. The checked flag belongs to one
 * instance only: setChecked does not touch other WaterType objects, so any one-at-a-time choice
 * across a list has to be kept by whoever holds the list.
 */
package daily.remind.drinkwater.entity;

public class WaterType {
    private int typeId;
    private String typeName;
    private int typeImageId;
    private String desc;
    private float hasWater;
    private boolean isChecked;

    public String getDesc() {
        return this.desc;
    }

    public float getHasWater() {
        return this.hasWater;
    }

    public int getTypeId() {
        return this.typeId;
    }

    public int getTypeImageId() {
        return this.typeImageId;
    }

    public String getTypeName() {
        return this.typeName;
    }

    public boolean isChecked() {
        return this.isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setHasWater(float hasWater) {
        this.hasWater = hasWater;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setTypeImageId(int typeImageId) {
        this.typeImageId = typeImageId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
