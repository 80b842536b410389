package com.elritia.ChainSurfer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * GL view that turns touch, key, trackball and accelerometer input into native calls. Up to 4
 * touches are tracked, always packed into touchSlots 0..activeTouches-1.
 */
class DemoGLSurfaceView extends GLSurfaceView {

    private static native void nativeProjectTrackball(float pixX, float pixY);    
    private static native void nativeProjectKey(int key, int state);
    private static native void nativeProjectOneTimeInit();
    
    private static native void nativeProjectSetAcceleration(float x, float y, float z);
	private static native void nativeProjectSetPress(
		int i, 
		int pix_x, 
		int pix_y, 
		int pix_x_prev, 
		int pix_y_prev, 
		int pix_x_down, 
		int pix_y_down
	);
    private static native void nativeProjectReleasePress(int i, int pix_x, int pix_y);
    
	private int activeTouches = 0;
	private int[][] touchSlots;
	/**
	 * Holds up to four (x, y) pairs in game coordinates. Further events are dropped until
	 * resetTouches.
	 */
	private int[] eventQueue;
	private int queueSize = 0;
	private int lastKey = 0;

	public DemoRenderer renderer;

	private static Object lock = new Object();

    private boolean multiTouch;
	/**
	 * Indexed by mapKeyCode results 0..11. Holds the keys currently down so that auto-repeat is
	 * ignored.
	 */
	private boolean keyDown[];

	public DemoGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		keyDown = new boolean[12];
		
		renderer = new DemoRenderer();		
		
		// Init touchSlots
		touchSlots = new int[4][15];		
		eventQueue = new int[8];
		queueSize = 0;
		
		// Test if android os is >= sdk 5
		multiTouch = Integer.parseInt(Build.VERSION.SDK) >= 5;		
	
		// Set the renderer
		setRenderer(renderer);

		// Request focus on touch events
		setFocusableInTouchMode(true);
		
		nativeProjectOneTimeInit();
						
	}

	/**
	 * Compares raw screen coordinates ([6], [7]), not scaled ones.
	 */
	private int squaredDistance(int i, int pix_x, int pix_y) {
		return (pix_x - touchSlots[i][6]) * (pix_x - touchSlots[i][6]) + (pix_y - touchSlots[i][7]) * (pix_y - touchSlots[i][7]);
	}

	/**
	 * BACK and SPACE both map to 3. Every other key gives -1.
	 */
	private static int mapKeyCode(int keyCode) {
		
		// Convert keycode to new format
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_SPACE:
				return 3;
				
			case KeyEvent.KEYCODE_A:
				return 6;

			case KeyEvent.KEYCODE_D:
				return 4;

			case KeyEvent.KEYCODE_I:
				return 0;

			case KeyEvent.KEYCODE_O:
				return 1;

			case KeyEvent.KEYCODE_P:
				return 2;

			case KeyEvent.KEYCODE_S:
				return 5;

			case KeyEvent.KEYCODE_MENU:
				return 11;
		}

		// unmapped key
		return -1;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Let the system handle the volume keys
		switch(keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				return super.onKeyDown(keyCode, event);
		}
		
		// Unmapped keys are consumed on key down, but passed to super on key up.
		int key = mapKeyCode(keyCode);
		
		// Ignore unimportant keys
		if (key < 0) {
			return true;
		}
		// Ignore repeating key
		if (keyDown[key]) {
			return true;			
		}

		// Keydown event
		keyDown[key] = true;	
		nativeProjectKey(key, 1); //down
		
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		int key = mapKeyCode(keyCode);
		
		// Ignore unimportant keys
		if (key < 0) {
			return super.onKeyUp(keyCode, event);
		}

		keyDown[key] = false;
		nativeProjectKey(key, 0);//up
		return true;
	}


	
	private int getPointerX(MotionEvent event, int i) {
		return multiTouch ? (int) event.getX(i) : (int) event.getX();
	}

	private int getPointerY(MotionEvent event, int i) {
		return multiTouch ? (int) event.getY(i) : (int) event.getY();
	}

	public final void setActivity(DemoActivity demoActivity) {
		this.renderer.activity = demoActivity;
	}

	
    public final void resetTouches() {
    	for (int i = 0; i<4; ++i)	{
    		eventQueue[i*2 + 0] =0;
    		eventQueue[i*2 + 1] =0;
    		for (int j =0; j <15; ++j) {
    			touchSlots[i][j] =0;
    		}
    	}
		activeTouches = 0;
		queueSize =0;
    } 
    
	private void enqueueEvent(int pix_x, int pix_y) {
		if (queueSize < 4) {
			eventQueue[queueSize*2 + 0] = pix_x;
			eventQueue[queueSize*2 + 1] = pix_y;
			queueSize ++;
		}
	}
	
	/*
	 * touchSlots[i][0]:  scaled touch x                    touchSlots[i][1]:  scaled touch y
	 * touchSlots[i][9]:  scaled touch x, 16.16 fixed point  touchSlots[i][10]: scaled touch y, 16.16 fixed point
	 * touchSlots[i][11]: scaled x at press                 touchSlots[i][12]: scaled y at press
	 * touchSlots[i][3]:  initial press x
	 * touchSlots[i][4]:  initial press y
	 * touchSlots[i][2]:  most recent frame number          touchSlots[i][5]:  initial press frame number
	 * touchSlots[i][6]:  most recent touch screen x        touchSlots[i][7]:  most recent touch screen y
	 * touchSlots[i][13]: stillness counter                 touchSlots[i][8]:  relative order pressed
	 * - the stillness counter rises by 4 (up to 16) while the touch stays in place and falls by 4 when it moves
	 * - relative order pressed is 0 for the first touch, or for a second touch when the first one has 1; 1 otherwise
	 */
	
	private static final int SYS_RAWTOUCH_UP = 3;				
	private static final int SYS_RAWTOUCH_ALL_UP = 4;			

	/**
	 * For type 0 the slot argument is ignored and index activeTouches is always filled.
	 */
	private void handleTouch(int slot, int type, int pix_x_ext, int pix_y_ext) {

		// Map the screen position into the 480x320 game area
		
		final int pix_x = ((pix_x_ext - renderer.viewportX)*480) / renderer.screenWidth;
		// Example: viewportX 0, screenWidth 960, raw x 300 gives 150.
		final int pix_y = ((pix_y_ext - renderer.viewportY)*320) / renderer.screenHeight;
		int frame_num = renderer.frameCount;

		// Presses and moves that map outside the 480x320 area are dropped. Releases carry no
		// position (0, 0) and use the slot's own, so they are never dropped.
		if (type >= SYS_RAWTOUCH_UP || (pix_x >= 0 && pix_y >= 0 && pix_y < 320 && pix_x < 480)) 
		{
			switch (type) {
				case 0: { 
					if (activeTouches < 4) {
						final int i = activeTouches;
						// fill new touchSlots index i
						
						touchSlots[i][0] = pix_x;
						touchSlots[i][1] = pix_y;
						touchSlots[i][11] = pix_x;
						touchSlots[i][12] = pix_y;
						touchSlots[i][9] = pix_x<<16;
						touchSlots[i][10] = pix_y<<16;
						touchSlots[i][2] = frame_num;
						touchSlots[i][3] = pix_x;
						touchSlots[i][4] = pix_y;
						touchSlots[i][5] = frame_num;
						touchSlots[i][6] = pix_x_ext;
						touchSlots[i][7] = pix_y_ext;
						touchSlots[i][13] = 0;
						touchSlots[i][8] = ((activeTouches == 0) || ( (activeTouches == 1) && (touchSlots[0][8] == 1) ) ) ? 0 : 1; 
	
						nativeProjectSetPress(touchSlots[i][8], touchSlots[i][0], touchSlots[i][1], -1, -1, touchSlots[i][3], touchSlots[i][4]);
						enqueueEvent(touchSlots[i][0], touchSlots[i][1]);
						activeTouches += 1;
					}
				} break;

				case 1: {
					// Only one move per slot per rendered frame is recorded. Later moves in the
					// same frame are dropped.
					if (frame_num != touchSlots[slot][2]) {
						int prev_x = touchSlots[slot][0];
						int prev_y = touchSlots[slot][1];
						touchSlots[slot][2] = frame_num;
						touchSlots[slot][6] = pix_x_ext;
						touchSlots[slot][7] = pix_y_ext;
						// Round trip: 100 becomes 6553600 and shifts back to 100, so [0] and [1]
						// stay whole pixels.
						touchSlots[slot][9] = (int)(pix_x * 65536.0f);
						touchSlots[slot][10] = (int)(pix_y * 65536.0f);
						touchSlots[slot][0] = touchSlots[slot][9] >> 16;
						touchSlots[slot][1] = touchSlots[slot][10] >>16;
						if (prev_x == touchSlots[slot][0] && prev_y == touchSlots[slot][1])  {
							if (touchSlots[slot][13] < 16) {
								touchSlots[slot][13] += 0x4;
							}
						}
						else if (touchSlots[slot][13] > 0) {
								touchSlots[slot][13] -= 0x4;
						}
						
						nativeProjectSetPress(touchSlots[slot][8], touchSlots[slot][0], touchSlots[slot][1], prev_x, prev_y, touchSlots[slot][3], touchSlots[slot][4]);
						enqueueEvent(touchSlots[slot][0], touchSlots[slot][1]);
					}
				} break;

				case SYS_RAWTOUCH_UP: {
					// Reported with the slot's last position, because these up events carry no
					// coordinates.
					nativeProjectReleasePress(touchSlots[slot][8], touchSlots[slot][0], touchSlots[slot][1]);
					enqueueEvent(touchSlots[slot][0], touchSlots[slot][1]);
					if (activeTouches > 0) {
						activeTouches -= 1;
						// Shifts later slots down to keep them packed. With 3 active, releasing
						// slot 0 moves slot 1 to 0 and slot 2 to 1.
						for (int i = slot; i < activeTouches; ++i) {
							for (int j = 0; j < 15; ++j) {
								touchSlots[i][j] = touchSlots[i + 1][j];
							}
						}
					}
				} break;

				case SYS_RAWTOUCH_ALL_UP: {
					// Only the count is zeroed; slot contents stay until overwritten.
					activeTouches = 0;
				} break;
			}
		}
	}

	/**
	 * Pointer ids are not tracked, so each pointer goes to the slot with the closest last screen
	 * position. With no active touches this returns 0, and ties keep the lower index.
	 */
	private int findNearestTouch(int pix_x, int pix_y) {
		int i = 0;
		int ndx = 0;
		int min_dist = squaredDistance(i, pix_x, pix_y);
		for (i = 1; i < activeTouches; ++i) {
			int dist = squaredDistance(i, pix_x, pix_y);
			if (dist < min_dist) {
				ndx = i;
				min_dist = dist;
			}
		}
		return ndx;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		
		final int action = event.getAction();
		final int actionCode = action & MotionEvent.ACTION_MASK;
		// Only the first two pointers are handled, and builds below SDK 5 read a single position.
		final int actionCount = multiTouch ? Math.min(2, event.getPointerCount()) : 1; // max of 2 simultaneous touches supported

		if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
			// Pointer index taken from the high bits of the action.
			final int pointerIndex = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			handleTouch(activeTouches, 0, getPointerX(event, pointerIndex), getPointerY(event, pointerIndex));
		} else if (actionCode == MotionEvent.ACTION_POINTER_UP) {
			final int pointerIndex = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			handleTouch(findNearestTouch(getPointerX(event, pointerIndex), getPointerY(event, pointerIndex)), SYS_RAWTOUCH_UP, 0, 0);
		} else if (actionCode == MotionEvent.ACTION_DOWN) {
			for (int i = 0; i < actionCount; i++) {
				handleTouch(activeTouches, 0, getPointerX(event, i), getPointerY(event, i));
			}
		} else if (actionCode == MotionEvent.ACTION_MOVE) {
			for (int i = 0; i < actionCount; i++) {
				handleTouch(findNearestTouch(getPointerX(event, i), getPointerY(event, i)), 1, getPointerX(event, i), getPointerY(event, i));
			}
		} else if (actionCode == MotionEvent.ACTION_UP) {
			for (int i = 0; i < actionCount; i++) {
				handleTouch(findNearestTouch(getPointerX(event, i), getPointerY(event, i)), SYS_RAWTOUCH_UP, 0, 0);
			}
		} else if (actionCode == MotionEvent.ACTION_CANCEL) {
			// From the last slot down, so releasing one never shifts a slot still to be released.
			for (int i = activeTouches - 1; i >= 0; i--) {
				handleTouch(i, SYS_RAWTOUCH_UP, 0, 0);
			}
		}
		// On single-touch builds the UI thread waits up to 100 ms per event on the shared lock.
		if (!multiTouch) {
			synchronized (lock) {
				try {
					lock.wait(100);
				} catch (InterruptedException e) {}
			}
		}

		return true;
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		nativeProjectTrackball(event.getX(), event.getY());
		return true; // event handled
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		DemoRenderer.ready = false;
	}
	
	public static void setAcceleration(float x, float y, float z) {
		// Axes are negated and scaled by 0.1, so 9.8 becomes -0.98.
		nativeProjectSetAcceleration(x * -0.1f, y * -0.1f, -0.1f * z);
	}

}
