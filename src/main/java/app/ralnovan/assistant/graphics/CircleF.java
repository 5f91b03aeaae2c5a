package app.ralnovan.assistant.graphics;

/**
 * A circle (or ring between minRadius and maxRadius). Angles are in degrees, clockwise on screen
 * from the positive x axis, so -90 is the top.
 */
public class CircleF {
    public float centerX;
    public float centerY;
    public float radius;
    public float minRadius;
    public float maxRadius;

    public CircleF() {
    }

    public CircleF(float centerX, float centerY, float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    public float xWithAngle(float angle) {
        return (float) (centerX + radius * Math.cos(Math.toRadians(angle)));
    }

    public float yWithAngle(float angle) {
        return (float) (centerY + radius * Math.sin(Math.toRadians(angle)));
    }

    public float distanceToCenter(float x, float y) {
        return (float) Math.hypot(x - centerX, y - centerY);
    }
}
