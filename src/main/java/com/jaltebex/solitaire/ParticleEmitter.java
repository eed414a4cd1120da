/*
 * Runs sixteen particles from one center point, and also serves as a bare x/y position holder for
 * the board and panel layouts. emit starts all particles toward fixed targets on a ring at
 * 22.5-degree steps, and burst does the same with a random reach and duration. While active,
 * update moves each particle with updateSettling and sets burst once 0.3 has elapsed. After 2 it
 * calls stop, which clears the flags and resets every particle. advance runs each particle's plain
 * update whether or not the emitter is active.
 */
package com.jaltebex.solitaire;

import com.jaltebex.util.MathHelper;

public class ParticleEmitter {

    public final Particle[] particles = new Particle[16];
    public float x;
    public float y;
    public float elapsed;
    public boolean active;
    public boolean burst;
    public boolean glowing = false;
    public boolean hidden = false;

    public ParticleEmitter() {
    for (int i=0;i<particles.length;++i) {
        particles[i]=new Particle();
    }
}

public void stop() {
    active=false;
    burst=false;
    elapsed=0.0f;
    for (int i=0;i<particles.length;++i) {
        particles[i].reset();
}
}

public void update(float dt) {

    if (active) {
        elapsed +=dt;
        if (elapsed>2.0f) {
            stop();
        } else {
            // burst stays true until stop, emit or burst clears it.
            if (elapsed>0.3f) burst = true;
        }
        for (int i=0;i<particles.length;++i) {
            particles[i].updateSettling(dt);
        }
    }
    }

public void emit(float centerX,float centerY) {

        // centerX-referenceX is always 7 and centerY-referenceY always -7. Even particles
        // therefore land 42 units out and odd ones 28, with y mirrored. For example, i=0 lands at
        // (centerX+42, centerY).
        float referenceX = centerX-7.0f;
        float referenceY = centerY+7.0f;
        for(int i=0;i<particles.length;++i) {
            float distance;
            if (i%2 == 0) {
                distance =6.0f;
            } else {
                distance = 4.0f;
            }
            particles[i].start(centerX,centerY,(float)(centerX+(distance*(centerX-referenceX)*Math.cos(i*22.5f*MathHelper.degToRad))),
                    (float)(centerY+(distance*(centerY-referenceY)*Math.sin(i*22.5f*MathHelper.degToRad))));
            }
            elapsed = 0.0f;
            burst=false;
            active=true;
        }

public void advance(float dt) {

            for(int i=0;i<particles.length;++i)
                    particles[i].update(dt);

    }

public void burst(float centerX,float centerY) {

        float referenceX = centerX-7.0f;
        float referenceY = centerY+7.0f;
        for(int idx=0;idx<particles.length;++idx) {
            // spread is 6..13, so the x reach 7*spread runs from 42 to 91, and y is mirrored; for
            // example, idx 4 at 90 degrees lands near centerY-7*spread. The duration is 0.3 or
            // 0.4.
            int spread = GameActivity.rng.nextInt(8)+6;
            particles[idx].startWithDuration(centerX,centerY,(float)(centerX+((centerX-referenceX)*spread*Math.cos(idx*22.5f*MathHelper.degToRad))),
                    (float)(centerY+(spread*(centerY-referenceY)*Math.sin(idx*22.5f*MathHelper.degToRad))),
                    (GameActivity.rng.nextInt(2)+3)*0.1f);
        }
        elapsed = 0.0f;
        burst=false;
        active=true;
    }

}
