/*
 * Frames socket traffic and converts chat messages between their wire form and the stored form. A
 * frame is a 4-byte big-endian length followed by that many bytes. stringToProtocol and
 * byteToProtocol build frames, and getStringByProtocol and getByteByProtocol read one back through
 * readBody. Heart and exit are one-byte arrays recognised by their exact content. getChatFromTrans
 * turns an incoming TransChatDo into a ChatDo for the current user, normalising the content by
 * chatType, and getTransFromChat builds the outgoing TransChatDo. Both read F.user, which must
 * already be set.
 */
package com.elmerio.jiaoyou;

import com.alibaba.fastjson.JSONObject;
import com.elmerio.jiaoyou.dao.domain.ChatDo;
import com.elmerio.jiaoyou.dao.domain.ChatPhotoDo;
import com.elmerio.jiaoyou.dao.domain.ChatTextDo;
import com.elmerio.jiaoyou.dao.domain.ChatVoiceDo;
import com.elmerio.jiaoyou.socket.domain.TransChatDo;
import com.elmerio.jiaoyou.util.HttpUtil;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/** socket相关协议 **/
public class Protocol {
	
	public static final String CHARSET = "UTF-8";
	/**
	 * createHeart and createExit return these arrays as they are, so a caller that writes into the
	 * result changes every later heart or exit.
	 */
	private static final byte[] HEART = new byte[]{-126};
	private static final byte[] EXIT = new byte[]{-88};
	/** 是否为系统消息 **/
	public static boolean isSysMessage(int fuid) {
		return fuid < F.MAX_SYS_UID;
	}
	
	/**
	 * Each pattern matches a whole message that contains a [url=...] tag. The first splits the
	 * address at a ? into path (group 1), query (group 2) and text (group 3). The second keeps the
	 * address whole in group 1 and puts the text in group 2. The leading greedy .* makes the last
	 * tag in the message the one captured.
	 */
	private static final String ShareRegex = "^.*\\[url=(.*?)\\?(.*?)](.*?)\\[/url].*$";
	private static final String ShareRegexNotArgs = "^.*\\[url=(.*?)\\](.*?)\\[/url].*$";

	private static final Pattern sharePattern = Pattern.compile(ShareRegex);
	private static final Pattern sharePatternNotArgs = Pattern.compile(ShareRegexNotArgs);

	/**
	 * Anchored at both ends, so the message must be exactly one [voice=...] tag, the shape
	 * getChatVoiceProtocol builds. picPattern and wabiPattern behave the same way, and wabi also
	 * requires digits.
	 */
	private static final String voiceRegex = "^\\[voice=(.*?)/]$";
	private static final Pattern voicePattern = Pattern.compile(voiceRegex);

	private static final String picRegex = "^\\[pic=(.*?)/]$";
	private static final Pattern picPattern = Pattern.compile(picRegex);
	
	/**
	 * These patterns allow any text before the tag but require the tag to end the message.
	 */
	private static final String caiquanRegex ="^.*\\[caiquan=(\\d+?)/]$";
	private static final Pattern caiquanPattern = Pattern.compile(caiquanRegex);
	
	private static final String gameResultRegex ="^.*\\[gr id=(\\d+?) type=(\\d+?)/]$";
	private static final Pattern gameResultPattern = Pattern.compile(gameResultRegex);
	
	private static final String friendRegex = "^\\[fr uid=(\\d+?) nick=(.+?) pic=(.*?) summary=(.*?)/]$";
	private static final Pattern friendPattern = Pattern.compile(friendRegex);
	
	private static final String wabiRegex = "^\\[wb=(\\d+?)/]$";
	private static final Pattern wabiPattern = Pattern.compile(wabiRegex);

	
	public static byte[] createHeart() {
		return HEART;
	}
	
	/**
	 * Returns true only for a one-byte array holding -126, the same value as HEART.
	 */
	public static boolean isHeart(byte[] bytes) {
		if (bytes == null || bytes.length != 1)
			return false;
		if (bytes[0] == -126) {
			return true;
		}else {
			return false;
		}
	}
	
	public static byte[] createExit() {
		return EXIT;
	}
	
	public static boolean isExit(byte[] bytes) {
		if (bytes == null || bytes.length != 1)
			return false;
		if (bytes[0] == -88) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Writes the int big-endian, so 258 becomes {0, 0, 1, 2}. A negative value keeps its sign
	 * bits, so -1 gives four 0xFF bytes.
	 */
	public static byte[] intToByteArray(int value) { 
        byte[] src = new byte[4];
        src[0] = (byte) ((value >> 24) & 0xFF);
        src[1] = (byte) ((value >> 16) & 0xFF);
        src[2] = (byte) ((value >> 8) & 0xFF);
        src[3] = (byte) (value & 0xFF);
        return src;
    }

	/**
	 * Inverse of intToByteArray. The & 0xFF stops each byte from sign-extending, and b needs at
	 * least four entries. For example, {0, 0, 1, 2} gives 258.
	 */
	public static int byteArray2Int(byte[] b) {
        return ((b[0] & 0xFF) << 24) + ((b[1] & 0xFF) << 16) + 
                ((b[2] & 0xFF) << 8) + (b[3] & 0xFF);
	}
	
	public static String byteArray2String(byte[] b) {
		String text = null;
		try {
			text = new String(b, CHARSET);
		} catch (UnsupportedEncodingException e) {
			
		}
		return text;
	}
	
	/**
	 * The prefix is the UTF-8 byte count, not the character count. For example, "hi" gives {0, 0,
	 * 0, 2, 'h', 'i'}, and a single three-byte character gives a prefix of 3. Null content throws
	 * NullPointerException.
	 */
	public static byte[] stringToProtocol(String content) {
		byte[] byteContent = null;
		try {
			byteContent = new byte[content.getBytes(CHARSET).length + 4];
			System.arraycopy(intToByteArray(content.getBytes(CHARSET).length), 0, byteContent, 0, 4);
			System.arraycopy(content.getBytes(CHARSET), 0, byteContent, 4, content.getBytes(CHARSET).length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			byteContent = null;
		}
		
		return byteContent;
		
	}
	
	/**
	 * Applies the same framing to raw bytes, so three data bytes give {0, 0, 0, 3, d0, d1, d2}.
	 */
	public static byte[] byteToProtocol(byte[] datas){
		byte[] byteContent = null;
		byteContent = new byte[datas.length + 4];
		System.arraycopy(intToByteArray(datas.length), 0, byteContent, 0, 4);
		System.arraycopy(datas, 0, byteContent, 4, datas.length);
		return byteContent;
	}
	
	
	/**
	 * Reads one frame. A stream that ends before four length bytes gives null, and a shorter body
	 * is decoded as far as it got. A negative length reads nothing and yields "", unlike
	 * getByteByProtocol, which returns null.
	 */
	public static String getStringByProtocol(InputStream in) throws IOException {
		byte[] len = readBody(in, 4);
		if (len.length != 4) {
			return null;
		}
		int dataLength = byteArray2Int(len);
		return new String(readBody(in, dataLength), CHARSET);
	}
	
	/**
	 * Loops because a single read may return fewer bytes than asked, and each read requests at
	 * most 1024. It stops early at end of stream, so the result can be shorter than dataLength.
	 */
	private static byte[] readBody(InputStream in, int dataLength) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		while (dataLength > 0) {
			int n = in.read(buff, 0, dataLength > 1024 ? 1024 : dataLength);
			if (n < 0)
				break;
			out.write(buff, 0, n);
			dataLength -= n;
		}
		return out.toByteArray();
	}
	
	/**
	 * For example, url "a.amr" gives "[voice=a.amr/]".
	 */
	public static String getChatVoiceProtocol(String url) {
		StringBuilder builder = new StringBuilder();
		return builder.append("[voice=").append(url).append("/]").toString();
	}
	
	public static String getChatPicProtocol(String url) {
		StringBuilder builder = new StringBuilder();
		return builder.append("[pic=").append(url).append("/]").toString();
	}
	
	public static String getChatWabiProtocol(int wabi) {
		StringBuilder builder = new StringBuilder();
		return builder.append("[wb=").append(wabi).append("/]").toString();
	}
	
	
	
	/**
	 * A length of 0 gives an empty array, not null.
	 */
	public static byte[] getByteByProtocol(InputStream in) throws IOException {
		byte[] len = readBody(in, 4);
		if (len.length != 4) {
			return null;
		}
		int dataLength = byteArray2Int(len);
		if (dataLength < 0) {
			return null;
		}
		return readBody(in, dataLength);
	}
	
	private static final String CHAT_MESSAGE_TITLE = "亲,您有新好友消息";
	
	/**
	 * Both uids must be at least 1 and the content must not be blank, so a uid of 0 rejects the
	 * message.
	 */
	private static boolean verifyTransChat(TransChatDo chat) {
		if (chat == null)
			return false;
		if (1 > chat.getFuid())
			return false;
		if (1 > chat.getTuid())
			return false;
		if (StringUtil.isBlank(chat.getContent()))
			return false;
		return true;
	}


	/**
	 * Stored rows also need a creation time of at least 1. Here uid is the owner and fuid the
	 * peer.
	 */
	private static boolean verifyChat(ChatDo chat) {
		if (null == chat)
			return false;
		if (chat.getFuid() < 1)
			return false;
		if (chat.getUid() < 1)
			return false;
		if (chat.getCtime() < 1L)
			return false;
		if (StringUtil.isBlank(chat.getContent()))
			return false;
		return true;
	}
	
	/**
	 * The stored fuid is always the other party: when the current user sent the message the peer
	 * is tuid, otherwise it is fuid. For example, user 7 receiving fuid 9 -> tuid 7 stores 9.
	 * Content for which json2JsonObject returns null is wrapped as a ChatTextDo.
	 */
	public static ChatDo getChatFromTrans(TransChatDo transChat) {
		if (!verifyTransChat(transChat)) {
			return null;
		}
		ChatDo chat = new ChatDo();
		chat.setCtime(transChat.getCtime());
		chat.setFuid(transChat.getFuid() == F.user.getUid() ? transChat.getTuid() : transChat.getFuid());
		chat.setReceive(true);
		chat.setUid(F.user.getUid());
		chat.setRead(false);
		chat.setState(true);
		String content = transChat.getContent();
		JSONObject json = JsonUtil.json2JsonObject(content);
		if (null == json) {
			ChatTextDo text = new ChatTextDo();
			text.setContent(content);
			chat.setContent(JsonUtil.Object2Json(text));
		} else {

			// A missing chatType becomes 0, which falls to the default case and is replaced by an
			// upgrade notice.
			Integer type = json.getInteger("chatType");
			if (null == type)
				type = 0;
			switch (type) {
			case 1: // text
			{
				chat.setContent(content);
				break;
			}
			case 2: // picture
			{
				// If the content does not map to ChatPhotoDo, a placeholder text is stored
				// instead. Otherwise the image is downloaded into USER_PIC_LOCAL, and the returned
				// local path is recorded when there is one. The remote url is kept either way.
				ChatPhotoDo photo = JsonUtil.Json2T(content, ChatPhotoDo.class);
				if (null == photo) {
					ChatTextDo text = new ChatTextDo();
					text.setContent("[图片] 请更新版本以查看图片");
					chat.setContent(JsonUtil.Object2Json(text));
				} else {
					String pic = HttpUtil.downloadBinaryWithDir(photo.getUrl(), F.USER_PIC_LOCAL);
					if (null != pic) {
						photo.setLocalUrl(pic);
					}
					chat.setContent(JsonUtil.Object2Json(photo));
				}
				break;
			}
			case 3: // voice
				ChatVoiceDo voice = JsonUtil.Json2T(content, ChatVoiceDo.class);
				if (null == voice) {
					ChatTextDo text = new ChatTextDo();
					text.setContent("[语音] 请更新版本以收听语音");
					chat.setContent(JsonUtil.Object2Json(text));
				} else {
					// Voice files go through the same download call and the same directory as
					// pictures.
					String medio = HttpUtil.downloadBinaryWithDir(voice.getUrl(), F.USER_PIC_LOCAL);
					if (null != medio) {
						voice.setLocalUrl(medio);
					}
					chat.setContent(JsonUtil.Object2Json(voice));
				}
				break;
			// Types 1, 4 and 5 store the original content unchanged.
			case 4: // caiquan
				chat.setContent(content);
				break;

			case 5: // wabi
				chat.setContent(content);
				break;
			default:
				ChatTextDo text = new ChatTextDo();
				text.setContent("[请升级版本以查看消息]");
				chat.setContent(JsonUtil.Object2Json(text));
				break;
			}
		}
		return chat;
	}

	/**
	 * The stored fuid is the peer, so it becomes tuid and the current user becomes fuid. get_id()
	 * must be non-null, because intValue() is called on it.
	 */
	public static TransChatDo getTransFromChat(ChatDo chat) {
		if (!verifyChat(chat)) {
			return null;
		}
		TransChatDo message = new TransChatDo();
		message.setContent(chat.getContent());
		message.setFuid(F.user.getUid());
		message.setTuid(chat.getFuid());
		message.setMid(chat.get_id().intValue());
		message.setTransType((byte)2);
		return message;
	}
	
	public static final String AUTH_SUCCESS = "s";
	public static final String AUTH_FAILED = "e";
}
