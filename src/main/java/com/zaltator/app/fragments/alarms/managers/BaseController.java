package com.zaltator.app.fragments.alarms.managers;

/**
 * A helper with a start / stop pair that its fragment calls from its own lifecycle.
 */
public abstract class BaseController {

    public abstract void start();

    public abstract void stop();
}
