/*
 * Keeps position, target, fade and spin in public fields for the drawing code and updates them in
 * one of three motions. Which motion applies depends only on which methods the owner calls, so
 * each owner keeps to one set. All particles draw from one shared Random.
 */
package com.jaltebex.solitaire;

import java.util.Random;

/**
 * One particle, moved in one of three ways:
 * - start or startWithDuration, then updateSettling: a star burst (ParticleEmitter). The particle
 *   leaves its origin, settles on its target and fades out over 2 seconds.
 * - setOrigin and respawn, then update: a fountain. The particle is thrown up from its origin,
 *   falls back and fades. Once faded it is thrown again from the origin.
 * - spawnFalling, then resetFalling whenever it has faded: a spark (ParticleSystem, which itself
 *   eases posX toward targetX and fades alpha).
 * World y grows downward, so upward speeds are negative.
 */
public class Particle {

    private static final Random random = new Random();

    /**
     * Origin: where a burst starts and where a fountain particle is thrown from.
     */
    public float x;
    public float y;
    /**
     * Current position.
     */
    public float posX;
    public float posY;
    public float targetX;
    public float targetY;
    public float alpha;
    /**
     * Drawn scale of a burst or fountain particle.
     */
    public float scale;
    /**
     * Drawn scale and sprite frame of a spark.
     */
    public float size;
    public int frame;
    /**
     * Rotation in half turns; it is drawn at spin * 180 degrees.
     */
    public float spin;

    private float settleRate;
    private float speedX;
    private float speedY;
    private float spinSpeed;

    /**
     * Hides the particle.
     */
    public void reset() {
        alpha = 0.0f;
        scale = 0.0f;
    }

    /**
     * A burst that closes a tenth of the remaining way to the target every 0.01 s.
     */
    public void start(float x0, float y0, float tx, float ty) {
        startWithDuration(x0, y0, tx, ty, 0.1f);
    }

    /**
     * A burst that closes dt / duration of the remaining way to the target per update.
     */
    public void startWithDuration(float x0, float y0, float tx, float ty, float duration) {
        x = x0;
        y = y0;
        posX = x0;
        posY = y0;
        targetX = tx;
        targetY = ty;
        // Example: duration 0.1 gives rate 10, so a 0.01 s step closes 0.1 of the gap. A step
        // stays within the gap only while dt is below duration.
        settleRate = 1.0f / duration;
        alpha = 1.0f;
        scale = 1.0f;
        spin = 0.0f;
    }

    /**
     * Burst step: eases toward the target and fades by half per second, shrinking with alpha.
     */
    public void updateSettling(float dt) {
        posX += (targetX - posX) * dt * settleRate;
        posY += (targetY - posY) * dt * settleRate;
        // Half a unit per second takes full alpha to 0 in 2 seconds, and scale follows it down.
        alpha -= dt * 0.5f;
        if (alpha < 0.0f) alpha = 0.0f;
        scale = alpha;
    }

    public void setOrigin(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Throws the particle up from the origin at 200..400 units/s, up to 100 units/s sideways, with
     * a random size, spin and life (alpha 0.6..1).
     */
    public void respawn() {
        posX = x;
        posY = y;
        speedX = (random.nextFloat() - 0.5f) * 200.0f;
        // The speed is negative because y grows downward. A throw of -300 with gravity 600 peaks
        // after about 0.5 s, about 75 units above the origin.
        speedY = -200.0f - random.nextFloat() * 200.0f;
        // At a fade of 0.8 per second, this gives a life of 0.75 to 1.25 seconds.
        alpha = 0.6f + random.nextFloat() * 0.4f;
        scale = 0.3f + random.nextFloat() * 0.4f;
        spin = 0.0f;
        // Up to one half turn per second either way, which is 180 degrees per second when drawn.
        spinSpeed = (random.nextFloat() - 0.5f) * 4.0f;
    }

    /**
     * Fountain step: gravity of 600 units/s², fading by 0.8 per second, then a new throw.
     */
    public void update(float dt) {
        // A faded particle spends this whole step respawning and starts moving on the next one.
        if (alpha <= 0.0f) {
            respawn();
            return;
        }
        // Speed is updated before position, so each step already uses the new speed.
        speedY += 600.0f * dt;
        posX += speedX * dt;
        posY += speedY * dt;
        spin += spinSpeed * dt;
        alpha -= dt * 0.8f;
        if (alpha < 0.0f) alpha = 0.0f;
    }

    /**
     * Starts a spark with the given sprite frame. Its first life is random, so the sparks of one
     * system do not all fade at once.
     */
    public void spawnFalling(int frame) {
        this.frame = frame;
        resetFalling();
        // Must follow resetFalling, which sets alpha to 1; overwriting it gives a first life
        // between 0 and 1.
        alpha = random.nextFloat();
    }

    /**
     * Puts the spark back at the fill end (0, within 8 units up or down), aimed 10..50 units
     * ahead, at full alpha.
     */
    public void resetFalling() {
        posX = 0.0f;
        // (random - 0.5) * 16 spans -8 up to but not including 8.
        posY = (random.nextFloat() - 0.5f) * 16.0f;
        targetX = 10.0f + random.nextFloat() * 40.0f;
        // size lies in 0.3 up to, but not including, 0.6.
        size = 0.3f + random.nextFloat() * 0.3f;
        alpha = 1.0f;
    }
}
