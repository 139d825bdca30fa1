// Small stand-in for the OkGo library's Progress, which no registry serves.
package com.lzy.okgo.model;

public class Progress {
    /**
     * Holds fraction only, unlike OkGo.
     */
    public float fraction;

    public Progress(float fraction) { this.fraction = fraction; }
}
