package love.staven.model;

/**
 * 备份文件：路径、文件名和修改时间（BackupFileLoader 生成）
 */
public class BackupFile {
	private String filePath;
	private String fileName;
	private String time;

	public BackupFile(String filePath, String fileName, String time) {
		this.filePath = filePath;
		this.fileName = fileName;
		this.time = time;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getTime() {
		return time;
	}
}
