/*
 * Keeps a fixed pool of ten Particle objects that are created once and reused, never reallocated.
 * start() spawns every particle and sets active, and update() does nothing until that has
 * happened. After that, each update() call moves every particle toward its targetX, fades its
 * alpha, and resets any particle whose alpha is spent.
 */
package com.jaltebex.solitaire;

public class ParticleSystem
{

    private static final int MAX_PARTICLES = 10;

    public final Particle[] particles;
    /**
     * Only start() sets this. No method here clears it, so once started the particles keep
     * cycling.
     */
    public boolean active;

    public ParticleSystem()
    {
        this.particles = new Particle[MAX_PARTICLES];

        for (int i = 0; i < MAX_PARTICLES; i++)
            this.particles[i] = new Particle();
    }

    public void start()
    {
        for (int i = 0; i < MAX_PARTICLES; i++)
            this.particles[i].spawnFalling(0);
        this.active = true;
    }

    public void update(float deltaTime)
    {
        if (!this.active)
            return;

        for (int i = 0; i < MAX_PARTICLES; i++)
        {
            // Respawn the particle once its alpha has run out
            if (this.particles[i].alpha <= 0)
                this.particles[i].resetFalling();

            // Ease toward the target position
            float movement = (this.particles[i].targetX - this.particles[i].posX) * deltaTime;
            // Each call closes 2 × deltaTime of the remaining gap. For example, posX 0, targetX
            // 100 and deltaTime 0.1 give movement 10 and posX 20. A deltaTime above 0.5 makes the
            // step pass targetX.
            this.particles[i].posX += movement * 2.0F;
            this.particles[i].alpha -= 0.5F * deltaTime;
        }
    }
}
