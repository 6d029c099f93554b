/*
 * Hosts a left menu, a narrow right view and a screen-sized centre view, and slides the centre
 * view's content sideways by scrolling it rather than moving this layout. Horizontal drags are
 * intercepted, and onTouchEvent moves the centre scroll live. On release animateScrollTo starts a
 * Scroller, and computeScroll copies its position into the centre view each frame. A negative
 * scroll X reveals the left menu, and centerScrollX is the resting position. The side views must
 * be set before touches arrive, and the context must be MainActivity.
 */
package com.sydalia.ui.Main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.pakistan.mobilink.jazzwifi.R;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

public class SlidingMenu extends RelativeLayout {
	/**
	 * Resting scroll X of the centre view, static and so shared by every instance. setCenterView
	 * applies it as the initial offset, and closing returns to it.
	 */
	private static int centerScrollX=-1;
	private Context con;
	private Scroller scroller;
	private View leftView;
	private View rightView;
	private View centerView;
	private float lastX;
	private float lastY;
	private int touchSlop;
	/**
	 * Cleared on each ACTION_DOWN and set once a horizontal drag qualifies, it stays set until the
	 * next down.
	 */
	private boolean dragging=true;
	private VelocityTracker velocityTracker;
	private int menuWidth;
	private int screenWidth;
	private int screenHeight;
	private boolean leftOnSettle=true;
	private boolean rightOnSettle=false;
	/**
	 * When set, closing the menu applies leftOnSettle and rightOnSettle through setSlideEnabled,
	 * then clears the flag.
	 */
	private boolean callbackPending=false;
	private boolean scrollingFlag=false;
	private boolean layoutPending=false;
	private boolean rightSlideEnabled=false;
	private boolean leftSlideEnabled=true;
	public boolean leftVisible=false;
	public boolean rightVisible=false;
	
	public SlidingMenu(Context context) {
		super(context);
		init(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);		
		init(context);
	}
	
	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context con){
		this.con=con;
		scroller=new Scroller(getContext());
		ViewConfiguration config=ViewConfiguration.get(getContext());
		touchSlop=config.getScaledTouchSlop();
		// The context is cast to Activity, so constructing with any other kind of context throws
		// ClassCastException.
		Display display = ((Activity)con).getWindow().getWindowManager().getDefaultDisplay();  
        screenWidth = display.getWidth();		
        screenHeight=display.getHeight();
	}
	
	@Override
	protected void onDraw(Canvas canvas) { 
 	} 
	
	public void setLeftView(View view){
		// menuWidth is set only here, so getMenuViewWidth returns 0 before this call. At density
		// 2, 250 dp is 500 px.
		menuWidth=UiUtils.dpToPx(getContext(), 250.0f);
		LayoutParams lp=new LayoutParams(menuWidth,LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		view.setLayoutParams(lp);
		addView(view);
		leftView=view;
	}
	
	public View getLeftView(){
		return leftView;
	}
	
	public View getRightView(){
		return rightView;
	}
	
	public void setRightView(View view){
		// The right view is fixed at 10 px wide, and getDetailViewWidth reports its measured width
		// for drag clamping.
		LayoutParams lp=new LayoutParams(1*10,LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(view,lp);
		rightView=view;
	}
	
	public void setCenterView(View view){
		// This layout's background shows wherever the centre view's content has scrolled away.
		setBackgroundResource(R.drawable.winter_cut);
		LayoutParams lp=new LayoutParams(screenWidth,screenHeight);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(view,lp);
		centerView=view;
		// Moves the new centre view to the resting offset centerScrollX.
		centerView.scrollBy(centerScrollX, 0);
	}
	
	@Override
	public void scrollTo(int x,int y){
		super.scrollTo(x,y);
		postInvalidate();
	}
	
	/**
	 * While the Scroller runs, each call copies its current position into the centre view.
	 * leftView.requestLayout runs on every call whichever branch is taken, and layoutPending only
	 * decides whether that flag gets cleared.
	 */
	@Override
	public void computeScroll(){
		boolean scrollFinished=true;
		if(!scroller.isFinished()){
			if(scroller.computeScrollOffset()){
				scrollFinished=false;
				final int oldX=centerView.getScrollX();
				final int oldY=centerView.getScrollY();
				final float x=scroller.getCurrX();
				final float y=scroller.getCurrY();
				if(oldX!=x||oldY!=y){
					if(centerView != null){
						centerView.scrollTo((int)x,(int)y);
					}
				}
			}
		}
		boolean scrollFinished2=true;
		if(!scrollFinished&&layoutPending){
			leftView.requestLayout();
			layoutPending=false;
		}else{
			scrollFinished2=false;
		}
		if(!scrollFinished2){
			leftView.requestLayout();
		}
	}
	
	public void setSlideEnabled(boolean sLeft,boolean sRight){
		leftSlideEnabled=sLeft;
		rightSlideEnabled=sRight;
	}
	
	/**
	 * On a down event it shows the left view and hides the right one if left sliding is on; if
	 * right sliding is also on, the right settings win because they are applied last. A move
	 * claims the gesture when its X travel exceeds both the touch slop and its Y travel, left
	 * sliding is on, and either the menu is already partly open or the finger moves right. Both
	 * side views must be set before any down event arrives.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event){
	    int action=event.getAction();
	    float x=event.getX();
	    float y=event.getY();
	    if(action==MotionEvent.ACTION_DOWN){
	        lastX=x;
	        lastY=y;
	        dragging=false;
	        if(leftSlideEnabled){
	        	leftView.setVisibility(View.VISIBLE);
	    		rightView.setVisibility(View.INVISIBLE);
	        }
	        if(rightSlideEnabled){
	        	leftView.setVisibility(View.INVISIBLE);
	    		rightView.setVisibility(View.VISIBLE);
	        }
	    }else if(action==MotionEvent.ACTION_MOVE){
	        float deltaX=x-lastX;
	        float xDiff=Math.abs(deltaX);
	        float yDiff=Math.abs(y-lastY);
	        if(xDiff>touchSlop&&xDiff>yDiff&&leftSlideEnabled){
	           if((float)centerView.getScrollX() < centerScrollX){
	               dragging=true;
	               lastX=x;
	           }	        	
	           else if(deltaX>0){
	        	   dragging=true;
	               lastX=x;			            	   
	           }
	        }
	    }	
	    return dragging;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(velocityTracker==null){
			velocityTracker=VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		int action=event.getAction();
		float x=event.getX();
		float y=event.getY();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running settle animation, so the finger takes over at the
			// current offset.
			if(!scroller.isFinished()){
				scroller.abortAnimation();
			}
			lastX=x;
			lastY=y;
			// With the menu fully open and the touch inside the menu's width, returning false on
			// the down event gives up the rest of this gesture.
			if(centerView.getScrollX() == -getMenuViewWidth()+centerScrollX 
					&& lastX < getMenuViewWidth()+centerScrollX){  
		         return false;
		    } 			
			break;
		case MotionEvent.ACTION_MOVE:
			if(dragging){
		        // The delta is reversed: moving the finger right gives a negative delta, which
		        // lowers scroll X and reveals the left menu.
		        float deltaX=lastX-x;
		        lastX=x;
			    float oldScrollX=centerView.getScrollX();
			    float scrollX=oldScrollX+deltaX;
			    if(leftSlideEnabled&&scrollX>centerScrollX){
			    	scrollX=centerScrollX;
			    }
			    if(rightSlideEnabled&&scrollX<0){
			    	scrollX=0;
			    }
			    final float leftBound;
			    final float rightBound;
			    // When opening, the scroll is clamped between -menuWidth and 0. For example, with
			    // menuWidth 500, a scroll of -100 and a 600 px move to the right give -700, which
			    // is clamped to -500.
			    if(deltaX<0&&oldScrollX<centerScrollX){
			    	leftBound=-getMenuViewWidth();
			    	if(scrollX>0){
			    		scrollX=0;
			    	}else if(scrollX<leftBound){
			    		scrollX=leftBound;
			    	}
			    }else if(deltaX>0&&oldScrollX>centerScrollX){			    	
			    	rightBound=getDetailViewWidth();
			    	if(scrollX<0){
			    		scrollX=0;
			    	}else if(scrollX>rightBound){
			    		scrollX=rightBound;
			    	}
			    }
			    if(centerView != null){
			    	centerView.scrollTo((int)scrollX,centerView.getScrollY());
			    }
		    }
			break;
		// Release or cancel resets MainActivity's GL scene rotation and re-renders before
		// settling, so the context must be MainActivity.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: 
			((MainActivity)getContext()).glView.getRenderer().getScene().setRotation(0, 0, 0.0f);  //将3D场景恢复到起始位置
			((MainActivity)getContext()).glView.requestRender();
	        if(dragging){
				final VelocityTracker velocityTracker=this.velocityTracker;
				// Velocity is in pixels per 100 ms. Beyond ±50 the fling decides between open and
				// close, otherwise the halfway point decides.
				velocityTracker.computeCurrentVelocity(100);
				float initialVelocity=velocityTracker.getXVelocity();
				int finalPos=0;
				int scrollX=centerView.getScrollX();
				// finalPos is a distance, not a target. With menuWidth 500, a slow release at -300
				// passes the -250 halfway mark, so it moves -200 to land fully open at -500.
				// Outside this branch finalPos stays 0 and nothing moves.
				if(scrollX<=centerScrollX&&leftSlideEnabled){
					if(initialVelocity>50){
						finalPos=-getMenuViewWidth()-scrollX;				
					}else if(initialVelocity<-50){
						finalPos=centerScrollX-scrollX;	
						if(callbackPending){
							callbackPending=false;
							setSlideEnabled(leftOnSettle,rightOnSettle);
						}
					}else if(scrollX<-getMenuViewWidth()/2){
						finalPos=-getMenuViewWidth()-scrollX;
					}else if(scrollX>=-getMenuViewWidth()/2){
						finalPos=centerScrollX-scrollX;
						if(callbackPending){
							callbackPending=false;
							setSlideEnabled(leftOnSettle,rightOnSettle);
						}
					}
				}
				animateScrollTo(finalPos);
			}
			break;
		}
		return true;
	}
	
	public int getMenuViewWidth(){
		return menuWidth;
	}
	
	/**
	 * Bound for the right-side clamp, and 0 when no right view is set.
	 */
	public int getDetailViewWidth(){
		if(rightView==null){
			return 0;
		}
		return rightView.getWidth();
	}
	
	/**
	 * dest is added to the current scroll, so callers pass a distance, and computeScroll advances
	 * the 200 ms Scroller after invalidate. Starting from a negative scroll, leftVisible records
	 * whether the end point lies left of rest: -300 plus -200 ends at -500, so it becomes true.
	 * Starting from zero or more, rightVisible follows the sign of the distance.
	 */
	void animateScrollTo(int dest){
		final int dx=dest;
		final int sx=centerView.getScrollX();
		layoutPending=true;
		scroller.startScroll(sx,centerView.getScrollY(),dx,centerView.getScrollY(),200);
		
		if(sx<0){
			if(sx+dx<centerScrollX){
				leftVisible=true;
			}else{
				leftVisible=false;
			}
		}else{
			if(dx>=0){
				rightVisible=true;
			}else{
				rightVisible=false;
			}
		}
		invalidate();    
	}
	
	public boolean getLeftVisbility(){
		return leftVisible;
	}
	
	public boolean getRightVisbility(){
		return rightVisible;
	}
}
