package com.jaltebex.save;

public class FloatingText
{
	public float x, y;
	public float targetX;
	public float alpha;
	public float age;
	public boolean alive; 
	public String text;
	
	// called each tick to move the label forward in time / space and update
	// opacity.
	public void update(float deltaTime) {
		if(!alive) return;
		age += deltaTime;
		
		// constantly move down.
		x += (targetX - x) * deltaTime * 1.2f;
		if( age > 1.5f)
			alpha -= deltaTime;
		if( age > 2.5f)
			alive = false;
	}
	
	public void spawn(float startY, float width, String text)
	{
		this.x = startY;
		this.y = width;
		this.targetX = startY - 20;  // animation target.
		this.age = 0;
		this.alpha = 1.0f;
		this.text = text;
		this.alive = true;
	}
}
