/*
 * A short-lived text label: spawn places it and sets a target 20 units lower. Each update then
 * closes a fraction, deltaTime * 1.2, of the remaining gap, then fades the label and finally sets
 * alive to false.
 */
package com.jaltebex.save;

public class FloatingText
{
	public float positionY, widthScale;
	public float targetY;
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
		positionY += (targetY - positionY) * deltaTime * 1.2f;
		// Alpha drops by 1 per second once age passes 1.5, so it is near 0 when age passes 2.5 and
		// the label dies.
		if( age > 1.5f)
			alpha -= deltaTime;
		if( age > 2.5f)
			alive = false;
	}
	
	public void spawn(float startY, float width, String text)
	{
		this.positionY = startY;
		this.widthScale = width;
		this.targetY = startY - 20;  // animation target.
		this.age = 0;
		this.alpha = 1.0f;
		this.text = text;
		this.alive = true;
	}
}
