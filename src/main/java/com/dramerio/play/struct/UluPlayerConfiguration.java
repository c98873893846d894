package com.dramerio.play.struct;

public class UluPlayerConfiguration {
    /**
     * How the picture fills the player: Adaption keeps the video's own aspect ratio.
     */
    public enum Ratio {
        Adaption
    }
}
