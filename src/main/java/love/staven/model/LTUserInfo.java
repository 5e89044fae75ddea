package love.staven.model;

/**
 * The couple: the user's and the partner's names, the partner's phone, the day they met (month
 * 1-based) and whether the user is the man.
 */
public class LTUserInfo {

	private String firstName;
	private String secondName;
	private String phoneNumber;
	private int year;
	private int month;
	private int day;
	private boolean man;

	public LTUserInfo(String firstName, String secondName, String phoneNumber, int year,
			int month, int day, boolean man) {
		this.firstName = firstName;
		this.secondName = secondName;
		this.phoneNumber = phoneNumber;
		this.year = year;
		this.month = month;
		this.day = day;
		this.man = man;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getSecondName() {
		return secondName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public boolean isMan() {
		return man;
	}
}
