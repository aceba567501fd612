/*
 * Grid adapter that shows each ColorInfoData as a filled circle of its color. For every item a
 * square bitmap, sized by a dimension resource, is drawn and set as the background of the item's
 * image view.
 */
package com.quadalor.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.quadalor.data.ColorInfoData;
import com.lorvoro.loveme.R;

import java.util.List;

public class ColorAdapter extends ArrayAdapter<ColorInfoData> {
	
	boolean isItemClickable = false;
	int viewSize;
	int roundCornersRadius;

	public ColorAdapter(final Activity activity, final List<ColorInfoData> listData, boolean isItemClickable) {
		super(activity, 0, listData);
		this.isItemClickable = isItemClickable;
		this.viewSize = getContext().getResources().getDimensionPixelSize(R.dimen.color_round_rect_size);
		this.roundCornersRadius = getContext().getResources().getDimensionPixelSize(R.dimen.round_corners_radius);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = convertView;
		if (view == null)
		{
			// A new row is inflated only when there is no recycled view; the cast requires the
			// adapter's context to be an Activity.
			view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.collect_color_grid_item, parent, false);
		}
		// Skips filling when position is outside the item count, returning the view unchanged.
		if((this.getCount() > position)){
			ColorInfoData colorInfo = getItem(position);
			ImageView colorImg = (ImageView)view.findViewById(R.id.colorImg);
			colorImg.setBackground(new BitmapDrawable(getContext().getResources(),getBitmap(colorInfo.getColor())));
		}
		return view;
	}
	
	private Bitmap getBitmap(int color){
		// A new ARGB_8888 bitmap is made on every getView call. Example: viewSize 60 gives a 60x60
		// bitmap with a circle of radius 30 centred at (30,30), leaving transparent corners;
		// integer division makes 61 use 30 as well.
		Bitmap tmpBmp = Bitmap.createBitmap(viewSize,viewSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tmpBmp);
		Paint paint = new Paint();
		paint.setColor(color);
		canvas.drawCircle(viewSize/2,viewSize/2,viewSize/2,paint);
		return tmpBmp;
	}

}
