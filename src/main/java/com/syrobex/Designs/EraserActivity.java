/*
 * Runs the screen where a user cuts a subject out of a picture: it loads the image, wraps it in a
 * DrawingView, and lets toolbar buttons switch that view between erase, auto, lasso, restore and
 * zoom modes. onCreate builds the UI, then after a one-second delay tiles the background and
 * starts importImageFromUri, whose progress dialog, once dismissed, calls setImageBitmap to create
 * dv. Seek bars, undo/redo and button clicks then act on dv. When the saved "needForTut" flag is
 * true, a guided tutorial on a bundled demo image unlocks one tool at a time through
 * actionCompleted, and ends with a dialog that clears the flag.
 */
package com.syrobex.Designs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Handles clicks for every view registered in initUI through onClick, and reaches dv and dv1 only
 * after the import has finished.
 */
public class EraserActivity extends Activity implements View.OnClickListener {

	private ImageButton auto_btn, erase_btn, restore_btn, lasso_btn, zoom_btn,
	 save_btn, back_btn, btn_up,
			btn_bg;
	private ImageButton undo_btn, redo_btn;
	private SeekBar offset_seekbar, radius_seekbar, offset_seekbar1,
			threshold_seekbar, offset_seekbar2;
	private LinearLayout lay_offset_seek, lay_threshold_seek, lay_lasso_cut;
	private RelativeLayout rel_auto, rel_color, rel_bw, rel_lasso, rel_zoom,
			rel_down_btns, rel_up_btns, offset_seekbar_lay, rel_desc,
			rel_down,rel_arrow_up,rel_seek_container;
	private LinearLayout rel_instr;
	private RelativeLayout rel_instr1, rel_instr2;
	private ImageView dv1;
	private RelativeLayout inside_cut_lay, outside_cut_lay, main_rel,auto_btn_rel,erase_btn_rel,restore_btn_rel,lasso_btn_rel,zoom_btn_rel;
	/**
	 * Holds the upper-panel tool layouts in the order auto, erase, restore, lasso, zoom;
	 * setSelected relies on btnArr1 using the same index order.
	 */
	private View[] btnArr = new View[5];
	/**
	 * Holds the lower-row tool views in the same index order as btnArr, so index c names the same
	 * tool in both arrays.
	 */
	private View[] btnArr1 = new View[5];
	private TextView headertext, txt_desc;
	private DrawingView dv;
	/**
	 * Holds the Uri passed to the last import; it may be null when the intent carries no data.
	 */
	public static Uri selectedImageUri;
	/**
	 * Receives dv's final bitmap when the save button is pressed, just before FeatherActivity is
	 * started; onDestroy recycles it and clears it.
	 */
	public static Bitmap bitmap = null;
	/**
	 * Tracks the current tiled background, 1 to 6; changeBG steps through these values and
	 * onCreate resets it to 1.
	 */
	public static int curBgType = 1;
	private int width, height;
	private ImageView tbg_img;
	/**
	 * Holds the imported image between the worker thread in importImageFromUri and setImageBitmap
	 * on the UI thread.
	 */
	private Bitmap b = null;
	private Animation animSlideUp, animSlideDown,scale_anim;
	/**
	 * Set by the import thread and read by the dismiss listener to choose between showing an error
	 * and building the editor.
	 */
	private boolean importFailed = false;
	private TextView txt_undo, txt_redo;
	private static final String MyPREFERENCES = "MyPrefs";
	SharedPreferences sharedpreferences;
	/**
	 * True while the tutorial runs; loaded from the "needForTut" preference, which defaults to
	 * true, so the tutorial runs until one of the two skip or finish paths stores false.
	 */
	private boolean isTutOpen=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so these two calls come first.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_eraser);

		animSlideUp = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_up);
		animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_down);
		scale_anim=AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.scale_anim);

		ttf = Typeface.createFromAsset(getAssets(), "DejaVuSans.ttf");
		
		initUI();
		((TextView) findViewById(R.id.headertext)).setTypeface(ttf);
		((TextView) findViewById(R.id.txt_offset)).setTypeface(ttf);
		((TextView) findViewById(R.id.txt_offset1)).setTypeface(ttf);
		((TextView) findViewById(R.id.txt_offset2)).setTypeface(ttf);
		((TextView) findViewById(R.id.txt_radius)).setTypeface(ttf);
		((TextView) findViewById(R.id.txt_threshold)).setTypeface(ttf);
		((TextView) findViewById(R.id.txt_inside)).setTypeface(ttf);
		((TextView) findViewById(R.id.txt_outside)).setTypeface(ttf);
		((TextView) findViewById(R.id.txt_erase)).setTypeface(ttf);
		((TextView) findViewById(R.id.txt_auto)).setTypeface(ttf);
		((TextView) findViewById(R.id.txt_lasso)).setTypeface(ttf);
		((TextView) findViewById(R.id.txt_restore)).setTypeface(ttf);
		((TextView) findViewById(R.id.txt_zoom)).setTypeface(ttf);
		((TextView) findViewById(R.id.txt_erase1)).setTypeface(ttf);
		((TextView) findViewById(R.id.txt_auto1)).setTypeface(ttf);
		((TextView) findViewById(R.id.txt_lasso1)).setTypeface(ttf);
		((TextView) findViewById(R.id.txt_restore1)).setTypeface(ttf);
		((TextView) findViewById(R.id.txt_zoom1)).setTypeface(ttf);
		
		// Reads the tutorial flag before the delayed import below runs, because the import picks
		// the demo image or the user's image based on isTutOpen.
		sharedpreferences = getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);
		isTutOpen=sharedpreferences.getBoolean("needForTut", true);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;
		// Uses the full screen width, but takes away the pixel value of 120 dp from the height;
		// these two values bound the background tiles and the resized image.
		height = displaymetrics.heightPixels - ImageUtils.dpToPx(this, 120);

		curBgType = 1;
		
		// Back presses are ignored from here until the import dialog is dismissed, which sets
		// canclose to true again.
		canclose=false;
		// Runs one second after onCreate; width and height are already set by then. The tiled
		// background and the import both depend on them. Nothing runs if the tutorial was
		// skipped within that second.
		main_rel.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (isFinishing())
					return;
				tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(EraserActivity.this, R.drawable.tbg, width, height));
				importImageFromUri(getIntent().getData());
			}
		}, 1000);
		
		// In tutorial mode only the lower row and an animated up arrow stay visible, and every
		// tool and the back and save buttons are disabled; showButtonsLayout(true) and
		// actionCompleted then turn the tools back on one at a time.
		if(isTutOpen)
		{
			rel_up_btns.setVisibility(View.GONE);
			rel_down_btns.setVisibility(View.VISIBLE);
			rel_arrow_up.setVisibility(View.VISIBLE);
			rel_arrow_up.startAnimation(scale_anim);
			auto_btn.setEnabled(false);
			erase_btn.setEnabled(false);
			restore_btn.setEnabled(false);
			lasso_btn.setEnabled(false);
			zoom_btn.setEnabled(false);
			rel_up_btns.setEnabled(false);
			back_btn.setEnabled(false);
			save_btn.setEnabled(false);
			
			findViewById(R.id.erase_btn_lay1).setEnabled(false);
			findViewById(R.id.auto_btn_lay1).setEnabled(false);
			findViewById(R.id.lasso_btn_lay1).setEnabled(false);
			findViewById(R.id.restore_btn_lay1).setEnabled(false);
			findViewById(R.id.zoom_btn_lay1).setEnabled(false);
			
			erase_btn_rel.setEnabled(false);
			auto_btn_rel.setEnabled(false);
			restore_btn_rel.setEnabled(false);
			lasso_btn_rel.setEnabled(false);
			zoom_btn_rel.setEnabled(false);
		}
	}
	/**
	 * Typeface loaded from assets in onCreate and applied to every label there.
	 */
	Typeface ttf;
	/**
	 * Looks up the views, wires this activity as their click listener, and attaches the seek bar
	 * listeners; undo and redo start disabled until dv reports steps through its UndoRedoListener.
	 */
	private void initUI() {
		rel_arrow_up=(RelativeLayout)findViewById(R.id.rel_arrow_up);
		rel_auto = (RelativeLayout) findViewById(R.id.rel_auto);
		rel_color = (RelativeLayout) findViewById(R.id.rel_color);
		rel_bw = (RelativeLayout) findViewById(R.id.rel_bw);
		rel_lasso = (RelativeLayout) findViewById(R.id.rel_lasso);
		rel_zoom = (RelativeLayout) findViewById(R.id.rel_zoom);
		rel_desc = (RelativeLayout) findViewById(R.id.rel_desc);
		rel_instr = (LinearLayout) findViewById(R.id.rel_instr);
		rel_instr1 = (RelativeLayout) findViewById(R.id.rel_instr1);
		rel_instr2 = (RelativeLayout) findViewById(R.id.rel_instr2);
		offset_seekbar_lay = (RelativeLayout) findViewById(R.id.offset_seekbar_lay);
		rel_seek_container = (RelativeLayout) findViewById(R.id.rel_seek_container);
		auto_btn_rel = (RelativeLayout) findViewById(R.id.auto_btn_rel);
		erase_btn_rel = (RelativeLayout) findViewById(R.id.erase_btn_rel);
		restore_btn_rel = (RelativeLayout) findViewById(R.id.restore_btn_rel);
		lasso_btn_rel = (RelativeLayout) findViewById(R.id.lasso_btn_rel);
		zoom_btn_rel = (RelativeLayout) findViewById(R.id.zoom_btn_rel);
		
		headertext = (TextView) findViewById(R.id.headertext);
		txt_desc = (TextView) findViewById(R.id.txt_desc);

		main_rel = (RelativeLayout) findViewById(R.id.main_rel);

		lay_threshold_seek = (LinearLayout) findViewById(R.id.lay_threshold_seek);
		lay_offset_seek = (LinearLayout) findViewById(R.id.lay_offset_seek);
		lay_lasso_cut = (LinearLayout) findViewById(R.id.lay_lasso_cut);
		inside_cut_lay = (RelativeLayout) findViewById(R.id.inside_cut_lay);
		outside_cut_lay = (RelativeLayout) findViewById(R.id.outside_cut_lay);

		undo_btn = (ImageButton) findViewById(R.id.btn_undo);
		redo_btn = (ImageButton) findViewById(R.id.btn_redo);

		btn_up = (ImageButton) findViewById(R.id.btn_up);
		btn_up.setOnClickListener(this);
		rel_up_btns = (RelativeLayout) findViewById(R.id.rel_up_btns);
		rel_down_btns = (RelativeLayout) findViewById(R.id.rel_down_btns);

		rel_down = (RelativeLayout) findViewById(R.id.rel_down);
		rel_down.setOnClickListener(this);

		auto_btn = (ImageButton) findViewById(R.id.auto_btn);
		erase_btn = (ImageButton) findViewById(R.id.erase_btn);
		restore_btn = (ImageButton) findViewById(R.id.restore_btn);
		lasso_btn = (ImageButton) findViewById(R.id.lasso_btn);
		zoom_btn = (ImageButton) findViewById(R.id.zoom_btn);

		back_btn = (ImageButton) findViewById(R.id.btn_back);
		back_btn.setOnClickListener(this);
		undo_btn.setOnClickListener(this);
		redo_btn.setOnClickListener(this);
		undo_btn.setEnabled(false);
		redo_btn.setEnabled(false);
		
		save_btn = (ImageButton) findViewById(R.id.save_image_btn);
		save_btn.setOnClickListener(this);

		btn_bg = (ImageButton) findViewById(R.id.btn_bg);
		btn_bg.setOnClickListener(this);
		tbg_img = (ImageView) findViewById(R.id.tbg_img);
		erase_btn.setOnClickListener(this);
		auto_btn.setOnClickListener(this);
		lasso_btn.setOnClickListener(this);
		restore_btn.setOnClickListener(this);
		zoom_btn.setOnClickListener(this);
		inside_cut_lay.setOnClickListener(this);
		outside_cut_lay.setOnClickListener(this);

		btnArr[0] = findViewById(R.id.auto_btn_lay);
		btnArr[1] = findViewById(R.id.erase_btn_lay);
		btnArr[2] = findViewById(R.id.restore_btn_lay);
		btnArr[3] = findViewById(R.id.lasso_btn_lay);
		btnArr[4] = findViewById(R.id.zoom_btn_lay);

		btnArr1[0] = findViewById(R.id.auto_btn_lay1);
		btnArr1[1] = findViewById(R.id.erase_btn_lay1);
		btnArr1[2] = findViewById(R.id.restore_btn_lay1);
		btnArr1[3] = findViewById(R.id.lasso_btn_lay1);
		btnArr1[4] = findViewById(R.id.zoom_btn_lay1);

		txt_undo = (TextView) findViewById(R.id.txt_undo);
		txt_redo = (TextView) findViewById(R.id.txt_redo);

		offset_seekbar = (SeekBar) findViewById(R.id.offset_seekbar);
		offset_seekbar1 = (SeekBar) findViewById(R.id.offset_seekbar1);
		offset_seekbar2 = (SeekBar) findViewById(R.id.offset_seekbar2);

		// One listener serves all three offset bars; for example, progress 225 becomes offset 225
		// - 150 = 75, and progress 0 becomes -150.
		SeekBar.OnSeekBarChangeListener sl = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The bars can move before the import finishes, and dv is null until then, so
				// those changes are dropped.
				if (dv != null) {
					dv.setOffset(progress - 150);
					dv.invalidate();
				}

			}
		};

		offset_seekbar.setOnSeekBarChangeListener(sl);
		offset_seekbar1.setOnSeekBarChangeListener(sl);
		offset_seekbar2.setOnSeekBarChangeListener(sl);

		radius_seekbar = (SeekBar) findViewById(R.id.radius_seekbar);
		radius_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (dv != null) {
					// Adds 2 so the radius is never below 2; setImageBitmap's progress of 18 gives
					// a radius of 20.
					dv.setRadius(progress + 2);
					dv.invalidate();
				}
			}
		});
		threshold_seekbar = (SeekBar) findViewById(R.id.threshold_seekbar);
		threshold_seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (dv != null) {
							// The threshold is passed on only when a drag ends, as progress + 10,
							// so it is never below 10, and updateThreshHold runs once per drag
							// instead of on every step; a programmatic setProgress does not reach
							// dv.
							dv.setThreshold(seekBar.getProgress() + 10);
							dv.updateThreshHold();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});
	}

	/**
	 * Sends every registered click to one switch; the tool cases share a pattern of selecting the
	 * tool's layout, setting dv's mode, and in the tutorial swapping the hint to the next
	 * instruction.
	 */
	@Override
	public void onClick(View v) {
		
		// Every action except back needs dv, so until the import has built it the user only sees a
		// warning toast.
		if (dv == null&&v.getId()!=R.id.btn_back)
		{
			Toast.makeText(this, getResources().getString(R.string.import_img_warning), Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch (v.getId()) {
		
		case R.id.btn_back:
			finish();
			break;
			
		case R.id.save_image_btn:
			// A null final bitmap closes the screen instead of opening FeatherActivity.
			bitmap = dv.getFinalBitmap();
			if (bitmap != null) {
				Intent intent = new Intent(EraserActivity.this,
						FeatherActivity.class);
				startActivity(intent);
			}
			
			else {
				finish();
			}
			break;
			
		case R.id.outside_cut_lay:
			offset_seekbar_lay.setVisibility(View.VISIBLE);
			dv.enableInsideCut(false);
			inside_cut_lay.clearAnimation();
			outside_cut_lay.clearAnimation();
			break;
			
		case R.id.inside_cut_lay:
			offset_seekbar_lay.setVisibility(View.VISIBLE);
			dv.enableInsideCut(true);
			inside_cut_lay.clearAnimation();
			outside_cut_lay.clearAnimation();
			break;
			
		case R.id.btn_undo:
			// Undo runs on the UI thread through runOnUiThread, while the worker thread keeps the
			// non-cancelable dialog on screen for at least 500 ms and then dismisses it.
			final ProgressDialog ringProgressDialog = ProgressDialog.show(
					EraserActivity.this, "", getString(R.string.undoing)+"...", true);
			ringProgressDialog.setCancelable(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dv.undoChange();

							}
						});

						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ringProgressDialog.dismiss();
				}
			}).start();
			break;
			
		case R.id.btn_redo:
			final ProgressDialog ringProgressDialog1 = ProgressDialog.show(
					EraserActivity.this, "", getString(R.string.redoing) + "...", true);
			ringProgressDialog1.setCancelable(false);
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dv.redoChange();
							}
						});

						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ringProgressDialog1.dismiss();
				}
			}).start();
			break;
			
		// Moves the background to the next of the six tiles.
		case R.id.btn_bg:
			changeBG();
			break;
			
		case R.id.rel_down:
			showButtonsLayout(false);
			break;

		case R.id.btn_up:
			showButtonsLayout(true);
			break;

		case R.id.erase_btn_lay1:
		case R.id.erase_btn_rel:
		case R.id.erase_btn:
			setSelected(R.id.erase_btn_lay);
			dv.enableTouchClear(true);
			main_rel.setOnTouchListener(null);
			dv.setMODE(1);
			dv.invalidate();
			// A click that comes from the lower-row view (the *_lay1 id) leaves the panels as they
			// are; any other source collapses the upper panel.
			if(v.getId()!=R.id.erase_btn_lay1)
			showButtonsLayout(false);
				if (isTutOpen) {
				rel_color.setVisibility(View.GONE);
				rel_color.clearAnimation();
				txt_desc.setText(getResources().getString(
						R.string.drag_color));
				rel_desc.setVisibility(View.VISIBLE);
				rel_desc.startAnimation(scale_anim);
				erase_btn_rel.clearAnimation();
			}
			break;

		case R.id.auto_btn_lay1:
		case R.id.auto_btn_rel:
		case R.id.auto_btn:
			// Mode 2 is the value this activity sets for the auto tool; in the tutorial
			// actionCompleted reacts when dv reports mode 2 as completed.
			setSelected(R.id.auto_btn_lay);
			dv.enableTouchClear(true);
			main_rel.setOnTouchListener(null);
			dv.setMODE(2);
			dv.invalidate();
			if(v.getId()!=R.id.auto_btn_lay1)
			showButtonsLayout(false);
			if (isTutOpen) {
				rel_auto.setVisibility(View.GONE);
				rel_auto.clearAnimation();
				txt_desc.setText(getResources()
						.getString(R.string.targate_drag));
				rel_desc.setVisibility(View.VISIBLE);
				rel_desc.startAnimation(scale_anim);
				rel_instr.setVisibility(View.GONE);
				auto_btn_rel.clearAnimation();
			}
			break;

		case R.id.lasso_btn_lay1:
		case R.id.lasso_btn_rel:
		case R.id.lasso_btn:
			// Shows the offset bar again, which the mode 5 callback hides, before switching dv to
			// lasso mode 3.
			offset_seekbar_lay.setVisibility(View.VISIBLE);
			setSelected(R.id.lasso_btn_lay);
			dv.enableTouchClear(true);
			main_rel.setOnTouchListener(null);
			dv.setMODE(3);
			dv.invalidate();
			if(v.getId()!=R.id.lasso_btn_lay1)
			showButtonsLayout(false);
			if (isTutOpen) {
				rel_lasso.setVisibility(View.GONE);
				rel_lasso.clearAnimation();
				txt_desc.setText(getResources().getString(R.string.draw_lasso));
				rel_desc.setVisibility(View.VISIBLE);
				rel_desc.startAnimation(scale_anim);
				lasso_btn_rel.clearAnimation();
			}
			break;

		case R.id.restore_btn_lay1:
		case R.id.restore_btn_rel:
		case R.id.restore_btn:
			setSelected(R.id.restore_btn_lay);
			dv.enableTouchClear(true);
			main_rel.setOnTouchListener(null);
			dv.setMODE(4);
			dv.invalidate();
			if(v.getId()!=R.id.restore_btn_lay1)
			showButtonsLayout(false);
			if (isTutOpen) {
				rel_bw.setVisibility(View.GONE);
				rel_bw.clearAnimation();
				txt_desc.setText(getResources().getString(R.string.drag_bw));
				rel_desc.setVisibility(View.VISIBLE);
				rel_desc.startAnimation(scale_anim);
				restore_btn_rel.clearAnimation();
			}
			break;

		case R.id.zoom_btn_lay1:
		case R.id.zoom_btn_rel:
		case R.id.zoom_btn:
			// Zoom turns off touch clearing on dv and lets a new MultiTouchListener on main_rel
			// take the gestures, so pinching moves the container instead of editing pixels.
			dv.enableTouchClear(false);
			MultiTouchListener touchListener=new MultiTouchListener();
			main_rel.setOnTouchListener(touchListener);

			setSelected(R.id.zoom_btn_lay);
			dv.setMODE(0);
			dv.invalidate();
			if(v.getId()!=R.id.zoom_btn_lay1)
			showButtonsLayout(false);
			if (isTutOpen) {
				rel_zoom.setVisibility(View.GONE);
				rel_zoom.clearAnimation();
				txt_desc.setText(getResources().getString(
						R.string.zoom_pinch));
				rel_desc.setVisibility(View.VISIBLE);
				rel_desc.startAnimation(scale_anim);
				zoom_btn_rel.clearAnimation();
				// In the tutorial the first touch-up after a zoom gesture ends the tutorial: it
				// restores the lower row and shows a non-cancelable instruction dialog.
				touchListener.setOnTouchCallbackListener(new MultiTouchListener.TouchCallbackListener() {
					
					@Override
					public void onTouchUpCallback(View v) {
						
						rel_down_btns.setVisibility(View.VISIBLE);
						rel_up_btns.setVisibility(View.GONE);
						rel_desc.setVisibility(View.GONE);
						rel_desc.clearAnimation();
						int style = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
								? android.R.style.Theme_DeviceDefault_Dialog
								: android.R.style.Theme_Dialog;
						final Dialog dialog = new Dialog(EraserActivity.this, style);
						dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.instructiondialog);
						dialog.setCancelable(false);
						Button ok = (Button) dialog.findViewById(R.id.ok);
						ok.setOnClickListener(new android.view.View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								// Stores false so the next launch skips the tutorial, then closes
								// this screen.
								SharedPreferences.Editor editor=sharedpreferences.edit();
								editor.putBoolean("needForTut", false);
								editor.commit();
								dialog.dismiss();
								finish();
							}
						});

						dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
						dialog.show();
					}
					
					@Override
					public void onTouchCallback(View v) {
					
					}
				});
				
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Starts true, is set false in onCreate and true again when the import dialog is dismissed; it
	 * gates the non-tutorial back press.
	 */
	boolean canclose=true;
	/**
	 * In the tutorial, back asks whether to skip; "skip" stores needForTut false and finishes, and
	 * the negative button only dismisses the dialog.
	 */
	@Override
	public void onBackPressed() {
		if(isTutOpen)
		{
			int style = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
					? android.R.style.Theme_DeviceDefault_Dialog
					: android.R.style.Theme_Dialog;
			AlertDialog alertDialog =new AlertDialog.Builder(this,style)
			.setTitle(getResources().getString(R.string.tut_ext_title))
			.setIcon(R.drawable.icon)
			.setMessage(getResources().getString(R.string.tut_ext_msg))
			.setPositiveButton(getResources().getString(R.string.skip), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					SharedPreferences.Editor editor=sharedpreferences.edit();
					editor.putBoolean("needForTut", false);
					editor.commit();
					finish();
					
				}
			})
			.setNegativeButton(getResources().getString(R.string.cont), null).create();
			alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
			alertDialog.show();
			
		}
		else
		{
			// Outside the tutorial, back does nothing while the import is still running.
			if(canclose)
				super.onBackPressed();
		}
	}
	
	
	
	/**
	 * Steps curBgType around a cycle of six: type n shows tile tbg(n-1), with type 1 using tbg,
	 * and the button shows the tile that comes next. For example, from type 1 it moves to 2, shows
	 * tbg1, and gives the button tbg2; from type 6 it wraps to 1.
	 */
	private void changeBG() {
		if (curBgType == 1) {
			curBgType = 2;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg1,
					width, height));
			btn_bg.setBackgroundResource(R.drawable.tbg2);
		} else if (curBgType == 2) {
			curBgType = 3;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg2,
					width, height));
			btn_bg.setBackgroundResource(R.drawable.tbg3);
		} else if (curBgType == 3) {
			curBgType = 4;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg3,
					width, height));
			btn_bg.setBackgroundResource(R.drawable.tbg4);
		} else if (curBgType == 4) {
			curBgType = 5;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg4,
					width, height));
			btn_bg.setBackgroundResource(R.drawable.tbg5);
		} else if (curBgType == 5) {
			curBgType = 6;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg5,
					width, height));
			btn_bg.setBackgroundResource(R.drawable.tbg);
		} else if (curBgType == 6) {
			curBgType = 1;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg,
					width, height));
			btn_bg.setBackgroundResource(R.drawable.tbg1);
		}
	}

	/**
	 * Slides the upper tool panel in (isUp true) or out; it does nothing when the panel is already
	 * in the requested state.
	 */
	private void showButtonsLayout(boolean isUp) {
		if (isUp) {
			if (rel_up_btns.getVisibility() != View.VISIBLE) {
				rel_up_btns.setVisibility(View.VISIBLE);
				rel_up_btns.startAnimation(animSlideUp);
				animSlideUp.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Hides the lower row only after the slide-up ends; in the tutorial this
						// is also where the first hint appears and the auto tool is enabled.
						rel_down_btns.setVisibility(View.INVISIBLE);
						
						if(isTutOpen)
						{
							rel_arrow_up.setVisibility(View.GONE);
							rel_arrow_up.clearAnimation();
							rel_auto.setVisibility(View.VISIBLE);
							rel_auto.startAnimation(scale_anim);
							auto_btn.setEnabled(true);
							auto_btn_rel.setEnabled(true);
							auto_btn_rel.startAnimation(scale_anim);
						}
					}
				});
			}
		} else {
			
				// During the tutorial the upper panel never collapses, so the unlocked tool stays
				// reachable.
				if (!isTutOpen&&rel_up_btns.getVisibility() == View.VISIBLE) {
					rel_up_btns.startAnimation(animSlideDown);
					animSlideDown.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							// Shows the lower row as soon as the slide-down starts, and removes
							// the upper panel only when it ends.
							rel_down_btns.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							rel_up_btns.setVisibility(View.GONE);
						}
					});
				}
			
		}

	}

	/**
	 * Decodes the image on a worker thread behind a non-cancelable dialog; all results and
	 * failures flow through importFailed and the dialog's dismiss listener, which alone continues
	 * to setImageBitmap or finishes.
	 */
	private void importImageFromUri(final Uri imageUri) {

		selectedImageUri = imageUri;
		importFailed = false;
		
		final ProgressDialog ringProgressDialog = ProgressDialog.show(
				EraserActivity.this, "", getResources().getString(R.string.importing_image), true);
		ringProgressDialog.setCancelable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The tutorial ignores the intent's Uri and always uses the bundled demo
					// image, fitted to width × height.
					if(isTutOpen)
					{
						b=BitmapFactory.decodeResource(getResources(), R.drawable.demo_img);
						b=ImageUtils.resizeBitmap(b, width, height);
					}
					else
					{
					// With no Uri outside the tutorial, the import fails at once, and the dismiss
					// listener shows the error and finishes.
					if (selectedImageUri == null) {
						importFailed=true;
						ringProgressDialog.dismiss();
						return;
					}
					// Asks for a resample bounded by the longer of width and height.
					b = ImageUtils.getResampleImageBitmap(selectedImageUri,
							EraserActivity.this, width>height?width:height);
					Log.i("texting", b.getWidth() + " " + width
							+ " Resizing Image "
							+ ((b.getWidth() > width || b.getHeight() > height))
							+ " " + b.getHeight() + " " + height);
					// Resizes when the image exceeds the area in either dimension, or is smaller
					// in both. With width 1080 and height 1560: 2000×1500 is resized because it is
					// too wide, 800×1000 is resized because it is smaller in both, and 1080×1200
					// is kept because its width is not smaller.
					if ((b.getWidth() > width || b.getHeight() > height)
							|| (b.getWidth() < width && b.getHeight() < height)) {
						b = ImageUtils.resizeBitmap(b, width, height);
					}
				}

					if (b == null)
						importFailed = true;

					// Keeps the dialog up for at least one more second after decoding.
					Thread.sleep(1000);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					importFailed = true;
				} catch (Exception e) {
					e.printStackTrace();
					importFailed = true;
				}
				ringProgressDialog.dismiss();
			}
		}).start();
		// Runs on the UI thread after the worker dismisses the dialog, so building views in
		// setImageBitmap happens there.
		ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				canclose=true;
				if (importFailed) {
					Toast.makeText(EraserActivity.this,
							getResources().getString(R.string.import_error),
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					setImageBitmap();
				}

			}
		});
	}

	/**
	 * Builds the editor: dv edits the image, and dv1 is a green-tinted copy placed beneath it that
	 * is shown only in restore mode. It starts in zoom-less mode 0 with touch clearing off, so
	 * nothing is edited until a tool is chosen.
	 */
	private void setImageBitmap() {
		dv = new DrawingView(this);
		dv1 = new ImageView(this);
		dv.setImageBitmap(b);
		// getGreenLayerBitmap reads b, so it must run before b is recycled below.
		dv1.setImageBitmap(getGreenLayerBitmap(b));
		dv.enableTouchClear(false);
		dv.setMODE(0);
		dv.invalidate();
		// Default settings are offset 225 - 150 = 75 and radius 18 + 2 = 20; the threshold bar's
		// 20 maps to 30 but reaches dv only on a later drag end.
		offset_seekbar.setProgress(225);
		radius_seekbar.setProgress(18);
		threshold_seekbar.setProgress(20);
		
		RelativeLayout rlp = (RelativeLayout) findViewById(R.id.main_rel_parent);
		RelativeLayout.LayoutParams layoutParams=(android.widget.RelativeLayout.LayoutParams) rlp.getLayoutParams();
		// Clears earlier content and resets any zoom scale on the container before adding the new
		// views.
		main_rel.removeAllViews();
		main_rel.setScaleX(1);
		main_rel.setScaleY(1);
		// The add order puts dv1 below dv, so the tint shows through where dv is transparent.
		main_rel.addView(dv1);
		main_rel.addView(dv);
		// Setting the parent's own layout params again makes it lay out once more around the new
		// children.
		rlp.setLayoutParams(layoutParams);
		dv.invalidate();
		dv1.setVisibility(View.GONE);

		// Each callback picks the active or greyed icon and the remaining step count;
		// setBGDrawable moves the update onto the UI thread.
		dv.setUndoRedoListener(new DrawingView.UndoRedoListener() {

			@Override
			public void enableUndo(boolean enable, int undoRemainSteps) {
				if (enable)
					setBGDrawable(txt_undo, undoRemainSteps, undo_btn,
							R.drawable.ic_undo, enable);
				else
					setBGDrawable(txt_undo, undoRemainSteps, undo_btn,
							R.drawable.ic_undo_1, enable);
			}

			@Override
			public void enableRedo(boolean enable, int redoRemainSteps) {
				if (enable)
					setBGDrawable(txt_redo, redoRemainSteps, redo_btn,
							R.drawable.ic_redo, enable);
				else
					setBGDrawable(txt_redo, redoRemainSteps, redo_btn,
							R.drawable.ic_redo_1, enable);
			}
		});
		// Recycled once both dv and the tint layer have been built from it.
		b.recycle();
		
		// Both listeners hide the seek bar container while a finger is down and show it on
		// release; only the tutorial listener also advances the tutorial through actionCompleted.
		if(isTutOpen)
		dv.setActionListener(new DrawingView.ActionListener() {
			
			@Override
			public void onActionCompleted(int mode) {
				actionCompleted(mode);
			}
			
			@Override
			public void onAction(final int action) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (action == MotionEvent.ACTION_DOWN) {
							rel_seek_container.setVisibility(View.GONE);
						}
						if (action == MotionEvent.ACTION_UP )	{
							rel_seek_container.setVisibility(View.VISIBLE);
						}
					}
				});
				
			}
		});
		else
			dv.setActionListener(new DrawingView.ActionListener() {
				
				@Override
				public void onActionCompleted(final int mode) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Outside the tutorial, completing mode 5 only hides the offset bar.
							if (mode == 5) {
								offset_seekbar_lay.setVisibility(View.GONE);
						}
						}
					});
					
				}
				
				@Override
				public void onAction(final int action) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (action == MotionEvent.ACTION_DOWN) {
								rel_seek_container.setVisibility(View.GONE);
							}
							if (action == MotionEvent.ACTION_UP )	{
								rel_seek_container.setVisibility(View.VISIBLE);
							}
						}
					});
					
				}
			});	
	}

	/**
	 * Advances the tutorial when dv reports a finished action: each mode enables the next tool,
	 * disables the one just used, and moves the pulsing hint, in the order auto (2) → lasso, lasso
	 * (3) → erase, erase (1) → restore, restore (4) → zoom.
	 */
	private void actionCompleted(final int mode) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mode == 2) {
					rel_desc.setVisibility(View.GONE);
					rel_desc.clearAnimation();
					rel_lasso.setVisibility(View.VISIBLE);
					rel_lasso.startAnimation(scale_anim);
					lasso_btn_rel.startAnimation(scale_anim);
					
					lasso_btn.setEnabled(true);
					lasso_btn_rel.setEnabled(true);
					auto_btn.setEnabled(false);
					auto_btn_rel.setEnabled(false);
				}
				if (mode == 1) {
					rel_desc.setVisibility(View.GONE);
					rel_desc.clearAnimation();
					rel_bw.setVisibility(View.VISIBLE);
					rel_bw.startAnimation(scale_anim);
					restore_btn_rel.startAnimation(scale_anim);
					
					restore_btn.setEnabled(true);
					restore_btn_rel.setEnabled(true);
					erase_btn.setEnabled(false);
					erase_btn_rel.setEnabled(false);
				}
				if (mode == 4) {
					rel_desc.setVisibility(View.GONE);
					rel_desc.clearAnimation();
					rel_zoom.setVisibility(View.VISIBLE);
					rel_zoom.startAnimation(scale_anim);
					zoom_btn_rel.startAnimation(scale_anim);
					
					zoom_btn.setEnabled(true);
					zoom_btn_rel.setEnabled(true);
					restore_btn.setEnabled(false);
					restore_btn_rel.setEnabled(false);
				}

				// Finishing the lasso hides the inside/outside cut instructions that mode 5
				// showed, then points the user to the erase tool.
				if (mode == 3) {
					rel_instr.setVisibility(View.GONE);
					rel_instr1.clearAnimation();
					rel_instr2.clearAnimation();
					outside_cut_lay.clearAnimation();
					inside_cut_lay.clearAnimation();
					rel_color.setVisibility(View.VISIBLE);
					rel_color.startAnimation(scale_anim);
					erase_btn_rel.startAnimation(scale_anim);
					
					erase_btn.setEnabled(true);
					erase_btn_rel.setEnabled(true);
					lasso_btn.setEnabled(false);
					lasso_btn_rel.setEnabled(false);
				}

				// Mode 5 shows the inside/outside cut choices and their animations, and hides the
				// offset bar until one of them is clicked.
				if (mode == 5) {
					rel_desc.setVisibility(View.GONE);
					rel_desc.clearAnimation();
					rel_instr.setVisibility(View.VISIBLE);
					rel_instr1.startAnimation(scale_anim);
					rel_instr2.startAnimation(scale_anim);
					outside_cut_lay.startAnimation(scale_anim);
					inside_cut_lay.startAnimation(scale_anim);
					offset_seekbar_lay.setVisibility(View.GONE);
					rel_zoom.setVisibility(View.GONE);
					zoom_btn.clearAnimation();
				}
			}
		});
		

	}

	/**
	 * Sets a button's icon and enabled state and the label's step count; it is wrapped in
	 * runOnUiThread so callers on any thread can use it.
	 */
	public void setBGDrawable(final TextView tv, final int num,
	final ImageView iv, final int id, final boolean b) {
		runOnUiThread(new Runnable() {
		@Override
		public void run() {
		iv.setBackgroundResource(id);
		iv.setEnabled(b);
		tv.setText(String.valueOf(num));

			}
		});

	}

	/**
	 * Returns a new bitmap with b's size and config: b drawn at the origin, with a green fill
	 * painted over all of it.
	 */
	public Bitmap getGreenLayerBitmap(Bitmap b) {
		Bitmap resultBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(),
				b.getConfig());
		Canvas c = new Canvas(resultBitmap);
		Paint p = new Paint();
		p.setColor(Color.GREEN);
		// An alpha of 80 out of 255 keeps the green at about 31 percent opacity, so the image
		// stays visible underneath.
		p.setAlpha(80);
		c.drawBitmap(b, 0, 0, null);
		c.drawPaint(p);
		return resultBitmap;
	}

	/**
	 * Highlights the chosen tool in both button rows and shows that tool's control panel. Each
	 * btnArr entry must be a RelativeLayout whose first child takes the background.
	 */
	public void setSelected(int type) {
		// Index c refers to the same tool in btnArr and btnArr1, so one loop can style both rows.
		for (int c = 0; c < btnArr.length; c++) {
			if (btnArr[c].getId() == type) {
				((RelativeLayout) btnArr[c]).getChildAt(0).setBackgroundResource(
						R.drawable.crop_buttons1);
				btnArr1[c].setBackgroundResource(R.drawable.crop_buttons1);
			} else {
				((RelativeLayout) btnArr[c]).getChildAt(0).setBackgroundResource(
						R.drawable.crop_buttons);
				btnArr1[c].setBackgroundColor(Color.TRANSPARENT);
			}
		}
		if (type == R.id.erase_btn_lay) {
			// Moves the bar to match dv's current offset, which fires the shared listener; for
			// example, offset 75 becomes progress 225, and the listener sets 75 again.
			offset_seekbar.setProgress(dv.getOffset() + 150);
			lay_offset_seek.setVisibility(View.VISIBLE);
			lay_threshold_seek.setVisibility(View.GONE);
			lay_lasso_cut.setVisibility(View.GONE);
			
			headertext.setText(getResources().getString(R.string.erase));
		}
		if (type == R.id.auto_btn_lay) {
			offset_seekbar1.setProgress(dv.getOffset() + 150);
			lay_offset_seek.setVisibility(View.GONE);
			lay_threshold_seek.setVisibility(View.VISIBLE);
			lay_lasso_cut.setVisibility(View.GONE);
			headertext.setText(getResources().getString(R.string.auto));
		}
		if (type == R.id.lasso_btn_lay) {
			offset_seekbar2.setProgress(dv.getOffset() + 150);
			lay_offset_seek.setVisibility(View.GONE);
			lay_threshold_seek.setVisibility(View.GONE);
			lay_lasso_cut.setVisibility(View.VISIBLE);
			headertext.setText(getResources().getString(R.string.lasso));
		}
		if (type == R.id.restore_btn_lay) {
			offset_seekbar.setProgress(dv.getOffset() + 150);
			lay_offset_seek.setVisibility(View.VISIBLE);
			lay_threshold_seek.setVisibility(View.GONE);
			lay_lasso_cut.setVisibility(View.GONE);
			headertext.setText(getResources().getString(R.string.restore));
		}
		if (type == R.id.zoom_btn_lay) {
			lay_offset_seek.setVisibility(View.GONE);
			lay_threshold_seek.setVisibility(View.GONE);
			lay_lasso_cut.setVisibility(View.GONE);
			headertext.setText(getResources().getString(R.string.zoom));
		}

		// Only restore mode shows the green layer under dv.
		if (type == R.id.restore_btn_lay)
			dv1.setVisibility(View.VISIBLE);
		else
			dv1.setVisibility(View.GONE);
		
		// Outside zoom, dv is told the container's current scale, which the zoom gestures may have
		// changed.
		if(type!=R.id.zoom_btn_lay)
		dv.updateOnScale(main_rel.getScaleX());
	}

	/**
	 * Releases the imported bitmap and the static saved bitmap, and clears both references.
	 */
	@Override
	protected void onDestroy() {
		if(b!=null)
		{
			b.recycle();
			b=null;
		}
		if(bitmap!=null)
		{
			bitmap.recycle();
			bitmap=null;
		}
		super.onDestroy();
	}
	
}
