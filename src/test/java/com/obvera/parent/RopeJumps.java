package com.obvera.parent;

import standin.rope.StandInRope;

/** Makes the rope jump for a Kotlin test: kotlinc cannot load StandInRope.Session, jump's result. */
final class RopeJumps {
    private RopeJumps() {
    }

    static void jump(StandInRope rope, int jumps, int seconds, int heartRate) {
        rope.jump(jumps, seconds, heartRate);
    }
}
