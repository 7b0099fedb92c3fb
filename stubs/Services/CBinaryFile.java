// Stand-in for Clickteam Fusion's Android runtime (not part of this project): reads an
// object's properties block.
package Services;

import java.nio.charset.StandardCharsets;

public class CBinaryFile
{
	public boolean bUnicode = true;
	private final byte[] data;
	private int pointer;

	public CBinaryFile(byte[] data)
	{
		this.data = data;
	}

	public byte readByte()
	{
		return data[pointer++];
	}

	//A zero-terminated string, ANSI or UTF-16.
	public String readString()
	{
		int step = bUnicode ? 2 : 1, start = pointer;
		while (data[pointer] != 0 || (bUnicode && data[pointer + 1] != 0))
			pointer += step;
		String value = new String(data, start, pointer - start, bUnicode ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
		pointer += step;
		return value;
	}
}
