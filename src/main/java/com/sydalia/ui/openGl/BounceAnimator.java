/*
 * Runs a one-shot eased displacement. start sets a velocity, advance adds frame time up to
 * duration, and computeBounce turns elapsed time into an offset that grows from 0 toward
 * velocity*10/height*duration²/4. When the run ends, the final offset moves into position, and
 * lastOffset is reset so a restart or stop does not count it twice.
 */
package com.sydalia.ui.openGl;

/**** Start Bounce effect ****/
public class BounceAnimator {
	public int width;
	public int height;
	public float velocity;
	public float lastOffset;
	public BounceAnimator() {
	}
	void reset() {
        this.running = false;
        this.elapsed = 0;
        this.position=0;
        bounce = 0;
        lastOffset = 0;
	}
	void setSize(int w, int h) {
		this.width = w;
		this.height = h;
	}
	public float position = 0.0f;	
	public boolean running = false;
	public float elapsed = 0;
	public float duration = 2.0f;
	float offset = 0;
	boolean reverse = false;
	public float bounce = 0.0f;
	void stop() {
		running = false;
		elapsed = 0;
		velocity = lastOffset = 0;
	}
    /**
     * Moves the last offset left by an unfinished run into position, so the new run starts from
     * that displacement rather than dropping it.
     */
    void start(float offset) {    	
        this.running = true;
        this.elapsed = 0;
        this.velocity = offset;    
        this.position+=lastOffset;
    }
	boolean advance(float delta) {

        if (this.running) {
                this.elapsed += delta;
            if (this.elapsed>this.duration) this.elapsed = this.duration;  
            
            return true;
        }                      
        else {        	
        	return false;
        } 
	}	
	float computeBounce() {
        //bounce, happens after quad finishes sliding. bounces and then stops		
		float offset = 0;
		
		if (this.running) {
            // height must be nonzero. With duration 2, velocity 30 and height 600 give s=0.5: at
            // elapsed 1, val is 1-4=-3 and the offset is 0.375; at elapsed 2 the offset is 0.5,
            // which equals s.
            float s = this.velocity * 10/(float)this.height;
            if (this.velocity > 0) {
				float val = (this.elapsed-this.duration)*(this.elapsed-this.duration) - this.duration*this.duration;
                float mult = s/2 * -1;
                offset = mult * val / 2; 
			}			
            else {
                float val = (this.elapsed-this.duration)*(this.elapsed-this.duration) - this.duration*this.duration;
                float mult = s/2 * -1;
                offset = mult * val / 2; 
            }
		}
		
		//check if bounce is done
		{					
			 // Exact equality holds because advance clamps elapsed to duration. The final offset
			 // joins position and 0 is returned, so callers never apply it twice.
			 if (this.duration==this.elapsed) {
				 this.running = false;
				this.position+=offset;
	            offset =0;
	        }
			
			lastOffset = offset;			
			return offset; 
		}	
	}
}
/**** stop Bounce effect ****/
