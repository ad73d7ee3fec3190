/*
 * Draws a square crop frame over its area and lets the user drag it with one finger and resize it
 * with a two-finger pinch. The frame lives in cropLeft, cropTop, cropWidth and cropHeight.
 * onTouchEvent changes them within the minX..maxX and minY..maxY bounds and calls invalidate.
 * onDraw then paints a half-transparent black layer with a hole at the frame, a gray tint outside
 * the inscribed circle, a white circle and a white square outline. Lifting a finger inside the
 * frame reports a click through performClick.
 */
package v4.app.sketchon.b2b.menu_account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import timber.log.Timber;

@SuppressLint("ViewConstructor")
class CropSelectionView extends RelativeLayout {
	/**
	 * Used only to place the first frame and in the DOWN logging.
	 */
	protected final float viewWidth;
	protected final float viewHeight;

	/**
	 * Bounds the frame must stay inside while it is dragged or grown. They start at 0, so until
	 * they are assigned the checks reject every move and every growth.
	 */
	public float minX=0;
	public float minY=0;
	public float maxX=0;
	public float maxY=0;

	/**
	 * The current frame in view coordinates. Width and height always change by the same amount, so
	 * the frame stays square.
	 */
	public float cropWidth;
	public float cropHeight;
	public float cropLeft;
	public float cropTop;
	/**
	 * The last raw touch position, which is the origin for the next drag delta.
	 */
	private float lastRawX=0;
	private float lastRawY=0;
	private double prevPinchWidth=0;//핀치시 두 손가락 가로 간격 저장
	private double prevPinchHeight=0;//핀치시 두 손가락 세로 간격 저장

	Paint dimPaint;
	
	public CropSelectionView(Context context,int wid,int hei) {
	    super(context);
	    
	    // A layout skips onDraw by default; without this call the overlay would never be painted.
	    setWillNotDraw(false); // 이걸 추가해야함.

	    viewWidth=wid;
	    viewHeight=hei;
	    
	    // The frame starts as a square half the view width, centred. For example, 1000x1600 gives
	    // 500x500 at left 250, top 550.
	    cropWidth= viewWidth/2;
	    cropHeight= viewWidth/2;
	    cropLeft = ( viewWidth - cropWidth) /2;
	    cropTop= ( viewHeight - cropHeight) /2;
	    
	    dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	} 
	
	@Override 
    protected void onDraw(Canvas canvas)
    {
		super.onDraw(canvas);

        // 사각형 패스로 크롭핑 영역을 뚫은 어두운(dim) 레이어을 만들기
        Path dimPath = new Path();
        // The outer rectangle runs clockwise and the inner one counter-clockwise, so under WINDING
        // fill they cancel and the crop rectangle stays a hole in the dim layer.
        dimPath.setFillType(Path.FillType.WINDING);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dimPath.addRect(cropLeft, cropTop, cropLeft+cropWidth, cropTop+cropHeight, Path.Direction.CCW);

        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setColor(Color.BLACK);
        dimPaint.setAlpha(127);

        canvas.drawPath(dimPath, dimPaint);

        // 크롭핑 영역을 실제로 그리기
        Path circPath = new Path();
        circPath.setFillType(Path.FillType.WINDING);
        // The same trick as the dim layer: the square minus its inscribed circle, so only the four
        // corners get the gray tint.
        circPath.addRect(cropLeft, cropTop, cropLeft+cropWidth, cropTop+cropHeight, Path.Direction.CW);
        circPath.addCircle(cropLeft+cropWidth/2, cropTop+cropHeight/2, cropWidth/2, Path.Direction.CCW);

		Path rectPath = new Path();
		rectPath.setFillType(Path.FillType.WINDING);
		rectPath.addRect(cropLeft, cropTop, cropLeft+cropWidth, cropTop+cropHeight, Path.Direction.CW);

		Path circPath1 = new Path();
		circPath1.setFillType(Path.FillType.WINDING);
		// The circle is pulled in by 5 pixels, and the 20-pixel white stroke is centred on that
		// smaller radius.
		circPath1.addCircle(cropLeft+cropWidth/2, cropTop+cropHeight/2, cropWidth/2-5, Path.Direction.CW);
        
        final Paint circPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		circPaint.setColor(Color.parseColor("#696969"));
		circPaint.setAlpha(76);

        canvas.drawPath(circPath, circPaint); //원 둘레 회색영역
        
        final Paint circPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        circPaint1.setStyle(Paint.Style.STROKE);
		circPaint1.setColor(Color.WHITE);
        circPaint1.setStrokeWidth(20);

		canvas.drawPath(circPath1, circPaint1); //원 둘레 흰색선

        // The same paint is reused with a thinner stroke for the square outline.
        circPaint1.setStrokeWidth(10);

		canvas.drawPath(rectPath, circPaint1); //사각형 테두리 흰색선
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {

        // Masking strips the pointer index. Second-finger down and up arrive as ACTION_POINTER_*;
        // down only records the starting spread, and pinching is handled only through MOVE.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        // DOWN, UP, MOVE 외의 이벤트는 처리하지 않음
        if(action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_MOVE)
        {
        	// Only a second finger landing with exactly two pointers records the starting spread.
        	// All other extra actions are consumed without any change.
        	if(action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount()==2)
        	{
        		prevPinchWidth=Math.abs(event.getX(0) - event.getX(1));
        		prevPinchHeight=Math.abs(event.getY(0) - event.getY(1));
        	}
        	return true;
        }

    	if(action == MotionEvent.ACTION_DOWN)
		{
    		Timber.tag("부모 높이").d(String.valueOf(viewHeight));
    		Timber.tag("부모 넓이").d(String.valueOf(viewWidth));
    		Timber.tag("시작 x").d(String.valueOf(cropLeft));
    		Timber.tag("끝 x").d(String.valueOf(cropWidth));
    		Timber.tag("시작 y").d(String.valueOf(cropTop));
    		Timber.tag("끝 y").d(String.valueOf(cropHeight));
    		Timber.tag("maxX").d(String.valueOf(maxX));
    		Timber.tag("maxY").d(String.valueOf(maxY));

            // Hit test on DOWN. A DOWN outside the frame leaves lastRawX and lastRawY from the
            // previous gesture.
            if(cropLeft<=event.getRawX() && event.getRawX()<=cropLeft+cropWidth
    		&& cropTop<=event.getY() && event.getY()<=cropTop+cropHeight)
    		{
            	lastRawX = event.getRawX();
            	lastRawY = event.getRawY();
    		}
		}
		// DOWN and MOVE continue here. On a DOWN inside the frame the delta below is 0, because
		// the last position was just set.
		if(action != MotionEvent.ACTION_UP)
		{
			if(event.getPointerCount()==1)
			{
				if(cropLeft<=event.getRawX() && event.getRawX()<=cropLeft+cropWidth
						&& cropTop<=event.getY() && event.getY()<=cropTop+cropHeight)
				{
					final float dx = event.getRawX() - lastRawX;
					final float dy = event.getRawY() - lastRawY;

					lastRawX = event.getRawX();
					lastRawY = event.getRawY();

					Timber.tag("maxY").d(String.valueOf(cropTop+cropHeight));

					// Each axis is checked separately. With cropLeft 100, width 500, maxX 700 and
					// dx 150, the right edge would reach 750, so x stays put while y may still
					// move.
					if(minX<=cropLeft+dx && cropLeft+cropWidth+dx<=maxX)
					{
						cropLeft=cropLeft+dx;
					}

					if(minY<=cropTop+dy && cropTop+cropHeight+dy<=maxY)
					{
						cropTop=cropTop+dy;
					}

					invalidate();
					return true;
				}
			}
			else
			{
				// With more than two pointers nothing changes, but the event is still consumed.
				if(event.getPointerCount()==2)
				{
					if (event.getPointerCount() == 2)
					{
						double spreadX = Math.abs(event.getX(0) - event.getX(1));
						double spreadY = Math.abs(event.getY(0) - event.getY(1));

						//spread 크면 crop크게, spread 작으면 crop작게

						if(prevPinchWidth<spreadX && prevPinchHeight<spreadY)
						{
							if(cropLeft+cropWidth+(spreadX-prevPinchWidth)<=maxX && cropTop+cropHeight+(spreadX-prevPinchWidth)<=maxY)
							{
								cropWidth = (float) (cropWidth + (spreadX - prevPinchWidth));
								cropHeight = (float) (cropHeight + (spreadX - prevPinchWidth));
							}
						}
						else if(prevPinchWidth>spreadX && prevPinchHeight>spreadY)
						{
							// Shrinking stops at 600 pixels wide. At width 650, a spread that
							// narrows by 80 would give 570, so the whole step is skipped.
							if(cropWidth-(prevPinchWidth-spreadX)>=600)
							{
								cropWidth = (float) (cropWidth - (prevPinchWidth - spreadX));
								cropHeight = (float) (cropHeight - (prevPinchWidth - spreadX));
							}
						}

						// The baseline moves on every two-finger MOVE, accepted or not, so each
						// step is measured from the previous event.
						prevPinchWidth=Math.abs(event.getX(0) - event.getX(1));
						prevPinchHeight=Math.abs(event.getY(0) - event.getY(1));
					}
					invalidate();
				}
				return true;
			}
		}

		// 크롭 영역 안에서 손을 떼면 클릭 처리
		if(cropLeft<=event.getRawX() && event.getRawX()<=cropLeft+cropWidth
				&& cropTop<=event.getY() && event.getY()<=cropTop+cropHeight)
		{
			invalidate();
			performClick();
			return true;
		}
		// Reached only on UP. A lift outside the frame is consumed but fires no click.
		return true;
    }


	@Override
	public boolean performClick() {
		// Calls the super implementation, which generates an AccessibilityEvent
		// and calls the onClick() listener on the view, if any
		return super.performClick();
	}
}
