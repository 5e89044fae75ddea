/*
 * Backs a ListView of notes for ActivityNoteList. The list is filled with addAll and emptied with
 * removeAll, and getView binds each note's title, date, attachment marks and expression image into
 * a recycled row. At most one row shows an action menu, picked by p_open through setPopen. Its
 * delete button opens showDeleteDialog, and its second button either restores the note from trash
 * or opens the app's store page, depending on the activity's isNowTrash flag. The context must be
 * an ActivityNoteList, since binding and the dialog cast it to reach trash state, mark display and
 * list refresh.
 */
package love.staven.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import love.staven.MainApp;
import love.staven.R;
import love.staven.activity.ActivityNoteList;
import love.staven.database.DbExpression;
import love.staven.database.DbNote;
import love.staven.method.DialogCallback;
import love.staven.model.DialogInfo;
import love.staven.model.NoteLove;
import love.staven.utils.Constant;
import love.staven.utils.DialogHandler;

/**
 * 功能：所有日记列表适配器
 */
public class NoteListAdapter extends BaseAdapter {

	/**
	 * Position of the row whose menu is shown, or -1 when none is. It is reset to -1 after a
	 * delete, so the menu does not reopen on whichever row shifts into that position.
	 */
	private int p_open = -1;//菜单展开位置
	/**
	 * Index into bgImgs, read once in the constructor, so a style change made later shows only in
	 * a new adapter.
	 */
	private int style_p = 0;

	private String[] bgImgs;//背景图片数组

	private Context context;
	private ArrayList<NoteLove> notes;

	public NoteListAdapter(Context _context) {
		context = _context;
		notes = new ArrayList<NoteLove>();
		bgImgs = context.getResources().getStringArray(R.array.bg_img_names);
		style_p = MainApp.key.getBgStyleP();
	}

	public void addAll(ArrayList<NoteLove> datas){
		notes.addAll(datas);
		notifyDataSetChanged();
	}

	public void removeAll(){
		notes.clear();
		notifyDataSetChanged();
	}

	/**
	 * Redraws the list so the previously open row collapses and row p expands. Pass -1 to close
	 * every menu.
	 */
	public void setPopen(int p){
		p_open = p;
		notifyDataSetChanged();
	}

	public int getPopen(){
		return p_open;
	}

	@Override
	public int getCount() {
		return notes.size();
	}

	public NoteLove getOneNote(int p){
		return notes.get(p);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NoteViewHolder holder;
		// Rows are inflated once and their child views cached in a NoteViewHolder tag, so recycled
		// rows skip the findViewById lookups.
		if(convertView == null){
			holder = new NoteViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_row_note, null);
			holder.item_note_title = (TextView) convertView.findViewById(R.id.item_note_title);
			holder.item_note_time = (TextView) convertView.findViewById(R.id.item_note_time);
			holder.txt_note_item_good = (TextView) convertView.findViewById(R.id.txt_note_item_good);
			holder.item_mark_text = (ImageView) convertView.findViewById(R.id.item_mark_text);
			holder.item_mark_image = (ImageView) convertView.findViewById(R.id.item_mark_image);
			holder.item_mark_record = (ImageView) convertView.findViewById(R.id.item_mark_record);
			holder.item_mark_video = (ImageView) convertView.findViewById(R.id.item_mark_video);
			holder.item_note_expression = (ImageView) convertView.findViewById(R.id.item_note_expression);
			holder.linear_note_item_menu = (LinearLayout) convertView.findViewById(R.id.linear_note_item_menu);
			holder.note_item_delete = (LinearLayout) convertView.findViewById(R.id.note_item_delete);
			holder.note_item_good = (LinearLayout) convertView.findViewById(R.id.note_item_good);
			holder.linear_bg_style = (LinearLayout) convertView.findViewById(R.id.linear_bg_style);
			convertView.setTag(holder);
		}else{
			holder = (NoteViewHolder)convertView.getTag();
		}
		NoteLove note = notes.get(position);
		holder.item_note_title.setText(note.getTitle());
		holder.item_note_time.setText(note.getDate());
		// Looks up the background drawable by the name in bgImgs[style_p] through getIdentifier,
		// on every bind.
		holder.linear_bg_style.setBackgroundResource(context.getResources().getIdentifier(bgImgs[style_p],"drawable",context.getPackageName()));
		// The -1 check keeps the closed state from matching any row.
		if(p_open != -1 && p_open == position){
			//展开菜单
			holder.linear_note_item_menu.setVisibility(View.VISIBLE);

			// In trash the second button restores the note; otherwise it opens the rating page.
			int txt_id = ((ActivityNoteList)context).isNowTrash ? R.string.note_list_menu_recovery : R.string.note_list_menu_good;
			holder.txt_note_item_good.setText(txt_id);
			// Listeners are set again on each bind because a recycled row may have shown another
			// note's menu. Here p_open equals position, since the menu is shown only for that row.
			holder.note_item_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteDialog(p_open,((ActivityNoteList)context).isNowTrash);
				}
			});

			holder.note_item_good.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(((ActivityNoteList)context).isNowTrash){
						//从回收站恢复日记
						DbNote.getIntance(context).recoveryOneNote(notes.get(p_open).get_id());
						//回到日记列表
						((ActivityNoteList)context).backToNoteList();
					}else{
						//跳转到应用市场评分
						context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=love.staven")));
					}
				}
			});
		}else{
			//收起菜单
			holder.linear_note_item_menu.setVisibility(View.GONE);
		}

		holder.item_mark_text.setVisibility(View.VISIBLE);

		((ActivityNoteList)context).displayMarkImage(new int[]{note.getHave_image(),note.getHave_record(),note.getHave_video()},
		new ImageView[]{holder.item_mark_image,holder.item_mark_record,holder.item_mark_video});

		String ex_name = note.getExpression();
		// When the expression name is counted more than once, the "_1" variant file is shown; for
		// example "smile" becomes DIR_EXPRESSION + "smile_1.png". Otherwise the plain name is
		// used.
		if(DbExpression.getIntance(context).getOneExpressionCount(ex_name) > 1){
			ex_name = ex_name + "_1";
		}else{
			ex_name = note.getExpression();
		}
		holder.item_note_expression.setBackgroundDrawable(Drawable.createFromPath(Constant.DIR_EXPRESSION + ex_name + ".png"));
		return convertView;
	}

	//删除提醒对话框
	public void showDeleteDialog(final int position, final boolean isFinal){
		// Asks for confirmation before deleting the note at position. isFinal picks the stronger
		// warning texts and is passed on to deleteOneNote; the delete button sets it from
		// isNowTrash, so a delete made from trash is final.
		int title_txt_id;
		int content_txt_id;

		if(isFinal){
			title_txt_id = R.string.tips_alert;
			content_txt_id = R.string.note_list_delete_final_tips;
		}else{
			title_txt_id =  R.string.tips_title;
			content_txt_id = R.string.note_list_delete_tips;
		}
		DialogHandler.showAlertDialog(context,new DialogInfo(context.getString(title_txt_id),context.getString(content_txt_id),
									  null,null), new DialogCallback() {

			@Override
			public void onOK() {
				//删除日记
				DbNote.getIntance(context).deleteOneNote(notes.get(position).get_id(),isFinal);
				//刷新列表显示
				int status = ((ActivityNoteList)context).isNowTrash ? 0 : 1;
				((ActivityNoteList)context).list_note.setStatus(status);
				// The menu is closed before the refresh, so no menu shows on the reloaded rows.
				p_open = -1;
				((ActivityNoteList)context).list_note.refreshNoteList();
				// The reload above is asynchronous, so the database is asked. A trash view left
				// with no notes returns to the note list.
				if(DbNote.getIntance(context).isTrashEmpty() && ((ActivityNoteList)context).isNowTrash){
					//回到日记列表模式
					((ActivityNoteList)context).backToNoteList();
				}
				((ActivityNoteList)context).initTrashStatus();
			}

			@Override
			public void onCancel() {}
			
		});
	}

	/**
	 * Caches one row's child views. The fields are filled once at inflation and reused on every
	 * later bind.
	 */
	private static class NoteViewHolder {
		TextView item_note_title;
		TextView item_note_time;
		ImageView item_note_expression;
		TextView txt_note_item_good;
		ImageView item_mark_text;
		ImageView item_mark_image;
		ImageView item_mark_record;
		ImageView item_mark_video;
		LinearLayout linear_note_item_menu;
		LinearLayout note_item_delete;
		LinearLayout note_item_good;
		LinearLayout linear_bg_style;
	}
}
