/*
 * Holds a ShapeDrawable together with an x and y position that callers set and read; the position
 * starts at 0, 0 and is not applied to the drawable here.
 */
package daily.remind.dwlibrary.wedgit;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

public class ShapeHolder {
    private float posX = 0;
    private float posY = 0;
    private ShapeDrawable shape;

    public ShapeHolder(ShapeDrawable shape) {
        this.shape = shape;
    }

    public ShapeDrawable getShape() {
        return shape;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    /**
     * Resizes the drawable's Shape in pixels; this needs a Shape set on the drawable, since the
     * call goes through getShape().
     */
    public void setSize(float width,float height){
        shape.getShape().resize(width,height);
    }

    public void draw(Paint paint){

    }

    public float getPosX() {
        return posX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public float getPosY() {
        return posY;
    }
}
