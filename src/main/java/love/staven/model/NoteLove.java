/*
 * Holds one love note, either built from values for a note not yet stored or read from the current
 * row of a database Cursor. A note carries text (title, content, expression) plus three kinds of
 * attachment, each as an int flag next to a string: have_image with images, have_record with
 * record, have_video with video. The value constructor takes all seventeen columns except _id,
 * which stays 0; the Cursor constructor reads eighteen columns by name, _id included. Date and
 * timestamps are strings as stored. Getters and setters do no checks, so keeping each flag
 * consistent with its string is up to the caller.
 */
package love.staven.model;

import android.database.Cursor;

public class NoteLove {
	/**
	 * 0 until set_id is called or the note is read from a Cursor.
	 */
	private int _id;
	private String user_a;
	private String user_b;
	private int status;
	private String title;
	private String content;
	private String expression;
	/**
	 * Each have_* flag is separate from its matching string field; nothing here updates one when
	 * the other changes.
	 */
	private int have_image;
	private int have_record;
	private int have_video;
	/**
	 * A single String for all images of the note; how several paths are packed into it is up to
	 * the code that writes it.
	 */
	private String images;
	private String record;
	private String video;
	private String date;
	private int days;
	private String time_love;
	private String time_create;
	private String time_modify;

	/**
	 * Seventeen positional arguments with long runs of Strings and ints, so swapping title and
	 * content, or have_record and have_video, still compiles. Match the order against the Cursor
	 * constructor when adding a column.
	 */
	public NoteLove(String user_a, String user_b, int status, String title,
			String content, String expression, int have_image,
			int have_record, int have_video, String images, String record,
			String video, String date, int days, String time_love,
			String time_create, String time_modify) {
		this.user_a = user_a;
		this.user_b = user_b;
		this.status = status;
		this.title = title;
		this.content = content;
		this.expression = expression;
		this.have_image = have_image;
		this.have_record = have_record;
		this.have_video = have_video;
		this.images = images;
		this.record = record;
		this.video = video;
		this.date = date;
		this.days = days;
		this.time_love = time_love;
		this.time_create = time_create;
		this.time_modify = time_modify;
	}
	
	/**
	 * The cursor must already point at a row and include every column named here, since
	 * getColumnIndex returns -1 for a missing one. The cursor is neither moved nor closed; its
	 * owner does that.
	 */
	public NoteLove(Cursor cursor) {
		this.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
		this.setUser_a(cursor.getString(cursor.getColumnIndex("user_a")));
		this.setUser_b(cursor.getString(cursor.getColumnIndex("user_b")));
		this.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		this.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		this.setContent(cursor.getString(cursor.getColumnIndex("content")));
		this.setExpression(cursor.getString(cursor.getColumnIndex("expression")));
		// The three flags are read as ints, whatever value the table stores for them.
		this.setHave_image(cursor.getInt(cursor.getColumnIndex("have_image")));
		this.setHave_record(cursor.getInt(cursor.getColumnIndex("have_record")));
		this.setHave_video(cursor.getInt(cursor.getColumnIndex("have_video")));
		this.setImages(cursor.getString(cursor.getColumnIndex("images")));
		this.setRecord(cursor.getString(cursor.getColumnIndex("record")));
		this.setVideo(cursor.getString(cursor.getColumnIndex("video")));
		this.setDate(cursor.getString(cursor.getColumnIndex("date")));
		// days is the only int among the date fields; date and the three time_* fields stay
		// strings.
		this.setDays(cursor.getInt(cursor.getColumnIndex("days")));
		this.setTime_love(cursor.getString(cursor.getColumnIndex("time_love")));
		this.setTime_create(cursor.getString(cursor.getColumnIndex("time_create")));
		this.setTime_modify(cursor.getString(cursor.getColumnIndex("time_modify")));
	}

	/**
	 * Used after loading to tell which row this note came from; 0 for a note built from values.
	 */
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getUser_a() {
		return user_a;
	}

	public void setUser_a(String user_a) {
		this.user_a = user_a;
	}

	public String getUser_b() {
		return user_b;
	}

	public void setUser_b(String user_b) {
		this.user_b = user_b;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	/**
	 * Returns the raw int flag; interpreting it is left to callers.
	 */
	public int getHave_image() {
		return have_image;
	}

	public void setHave_image(int have_image) {
		this.have_image = have_image;
	}

	public int getHave_record() {
		return have_record;
	}

	public void setHave_record(int have_record) {
		this.have_record = have_record;
	}

	public int getHave_video() {
		return have_video;
	}

	public void setHave_video(int have_video) {
		this.have_video = have_video;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	/**
	 * Copied unchanged from the constructor or the time_love column.
	 */
	public String getTime_love() {
		return time_love;
	}

	public void setTime_love(String time_love) {
		this.time_love = time_love;
	}

	public String getTime_create() {
		return time_create;
	}

	public void setTime_create(String time_create) {
		this.time_create = time_create;
	}

	/**
	 * Not updated automatically when a setter runs; the code that edits a note has to set it.
	 */
	public String getTime_modify() {
		return time_modify;
	}

	public void setTime_modify(String time_modify) {
		this.time_modify = time_modify;
	}
}
