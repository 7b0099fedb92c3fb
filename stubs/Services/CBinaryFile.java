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

	//A zero-terminated ANSI string: the properties this project reads are set with bUnicode false.
	public String readString()
	{
		int start = pointer;
		while (data[pointer] != 0)
			pointer++;
		return new String(data, start, pointer++ - start, StandardCharsets.ISO_8859_1);
	}
}
