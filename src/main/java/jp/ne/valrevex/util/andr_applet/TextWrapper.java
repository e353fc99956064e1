/*
 * Splits text into lines no wider than maxWidth, measuring candidates with the shared graphics
 * context after setting font. Text of at most two characters, or text that fits whole, is split
 * only at newlines. Otherwise non-CJK text breaks at newlines or at the last space before the
 * width is exceeded. CJK text is cut after the last character that fits, and ellipses, closing
 * quotes and punctuation are pulled from the start of the next line onto the cut line.
 */
package jp.ne.valrevex.util.andr_applet;

public abstract class TextWrapper
{
	/**
	 * テキストを任意の幅で折り返します
	 *
	 * @param text -
	 *            折り返すテキスト
	 * @param maxWidth -
	 *            折り返す幅
	 * @param font -
	 *            テキスト描画時に指定されるフォント
	 * @return 折り返した各行
	 */
	public static ObjectList wrapText(String text, int maxWidth, FontSpec font)
	{
		ObjectList result = new ObjectList();
		// Such short text is returned as one entry even if it holds a newline or is wider than
		// maxWidth.
		if (text.length() <= 2)
		{
			result.add(text);
			return result;
		}
		GraphicsContext gc = AppContext.getGraphics();
		gc.setTextStyle(font);
		int textWidth = gc.measureTextWidth(text);
		if (textWidth <= maxWidth)
		{
			// String.split drops trailing empty strings, so "ab\ncd\n" gives just "ab" and "cd".
			String[] lines = text.split("\n");
			for (int l = 0; l < lines.length; l++)
			{
				result.add(lines[l]);
			}
			return result;
		}

		if (!AppContext.getGame().usesCjkLanguage())
		{
			// 改行か、幅を超えた時点で直前の空白位置で折り返す
			outer:
			while (true)
			{
				String rest = "";
				if (text.length() != 0 && text.charAt(0) == '\n')
				{
					result.add("");
					text = text.substring(1);
					continue;
				}
				int width = 0;
				// Scanning starts at index 1, so the first character always stays on the line
				// being built, and width sums per-character widths from the second one.
				int round = 1;
				int lastSpace = -1;
				while (true)
				{
					boolean nextLine;
					boolean restTooWide;
					if (round < text.length())
					{
						char c = text.charAt(round);
						width += gc.measureTextWidth(c + "");
						if (c == '\n')
						{
							restTooWide = false;
							if (text.length() <= round + 1)
							{
								result.add(text.substring(0, round));
								text = rest;
								nextLine = true;
							}
							else
							{
								result.add(text.substring(0, round));
								rest = text.substring(round + 1);
								nextLine = gc.measureTextWidth(rest) > maxWidth;
								text = rest;
							}
						}
						else
						{
							if (c == ' ')
							{
								lastSpace = round;
								round++;
								continue;
							}
							// Until a space has been seen there is no break point, so a run wider
							// than maxWidth with no space stays on one line.
							if (maxWidth >= width || lastSpace == -1)
							{
								round++;
								continue;
							}
							nextLine = false;
							int k = lastSpace + 1;
							if (text.length() <= k)
							{
								result.add(text.substring(0, lastSpace));
								text = rest;
								restTooWide = true;
							}
							else
							{
								// Example with 10 px per character and maxWidth 60 on "hello
								// world": the sum passes 60 at the o of world, so "hello" is
								// added, the space at index 5 is dropped and "world" (50 px) is
								// left.
								result.add(text.substring(0, lastSpace));
								rest = text.substring(k);
								restTooWide = gc.measureTextWidth(rest) > maxWidth;
								text = rest;
							}
						}
					}
					else
					{
						nextLine = false;
						restTooWide = false;
					}
					if (nextLine || text.indexOf('\n') != -1)
					{
						break;
					}
					// A remainder that fits, or one not flagged too wide, ends the scan and
					// becomes the last line.
					if (gc.measureTextWidth(text) <= maxWidth || !restTooWide)
					{
						break outer;
					}
					if (text.length() == 0)
					{
						return result;
					}
					break;
				}
			}
		}
		else
		{
			int k;
			while (true)
			{
				k = text.indexOf('\n');
				if (k != -1 && gc.measureTextWidth(text.substring(0, k)) <= maxWidth)
				{
					result.add(text.substring(0, k));
					text = text.substring(k + 1);
					continue;
				}
				if (gc
						.measureTextWidth(text) <= maxWidth)
				{
					break;
				}
				// If every proper prefix fits, the cut defaults to one character short of the end.
				// Example with 10 px per character, maxWidth 30 and "あいうえお": the four-character
				// prefix is 40 px, so cut is 3, giving "あいう" and leaving "えお".
				int cut = text.length() - 1;
				for (int end = 1; end < text.length(); end++)
				{
					if (maxWidth < gc.measureTextWidth(text.substring(0, end)))
					{
						cut = end - 1;
						break;
					}
				}
				String s = text.substring(0, cut);
				text = text.substring(cut);

				// 後ろにさらに改行があれば、判定には最初の行だけを使う
				String postInfo = text;
				int lineEnd = text.indexOf("\n");
				if (lineEnd != -1 && text.substring(lineEnd + 1).indexOf("\n") != -1)
				{
					postInfo = text.substring(0, lineEnd + 1);
				}

				// 三点リーダーや句読点が行頭に来ないよう前の行へ移す
				if (postInfo.matches("^^……\n.*")) {
					s += text.substring(0, 2);
					text = text.substring(3);
				}else if (postInfo.matches("^……」\n.*")) {
					s += text.substring(0, 3);
					text = text.substring(4);
				}else if (postInfo.matches("^……。\n.*")) {
					s += text.substring(0, 3);
					text = text.substring(4);
				}else if (postInfo.matches("^……。」\n.*")) {
					s += text.substring(0, 4);
					text = text.substring(5);
				}else if (postInfo.matches("(?s)^……」.*")) {
					s += text.substring(0, 3);
					text = text.substring(3);
				}else if (postInfo.matches("(?s)^……。.*")) {
					s += text.substring(0, 3);
					text = text.substring(3);
				}else if (postInfo.matches("(?s)^…….*")) {
					s += text.substring(0, 2);
					text = text.substring(2);
				}else if (postInfo.matches("^\\.\\.\\.\n.*")) {
					s += text.substring(0, 3);
					text = text.substring(4);
				}else if (postInfo.matches("^\\.\\.\\.[\"」”]\n.*")) {
					s += text.substring(0, 4);
					text = text.substring(5);
				}else if (postInfo.matches("(?s)^\\.\\.\\.[\"」”].*")) {
					s += text.substring(0, 4);
					text = text.substring(4);
				}else if (postInfo.matches("(?s)^\\.\\.\\..*")) {
					s += text.substring(0, 3);
					text = text.substring(3);
				}else if (postInfo.matches("^[。、．，\\., !！?？\"][」”]\n.*")) {
					s += text.substring(0, 2);
					text = text.substring(3);
				}else if (postInfo.matches("(?s)^[。、．，\\., !！?？\"][」”].*")) {
					s += text.substring(0, 2);
					text = text.substring(2);
				}else if (postInfo.matches("^[。、．，\\., !！?？\"」”]\n.*")) {
					s += text.charAt(0);
					text = text.substring(2);
				}else if (postInfo.matches("(?s)^[。、．，\\., !！?？\"」”].*")) {
					s += text.charAt(0);
					text = text.substring(1);
				}

				// The line may now exceed maxWidth by the characters just moved onto it.
				result.add(s);
			}
		}
		result.add(text);

		return result;
	}
}
