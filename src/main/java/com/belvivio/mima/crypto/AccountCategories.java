/*
 * Maps the nine account categories across parallel arrays indexed 0–8: names, two-digit codes,
 * list icons, card images and backgrounds. Lookups go through indexOf, which turns a name or code
 * into an array index that then selects the matching entry, so every parallel array must keep the
 * same order. Unknown input falls back to "0", "未知", icon 0 or a null template, and callers such
 * as CacheFolders test for these fallbacks. A static block builds a map from field labels to their
 * icons when the class loads.
 */
package com.belvivio.mima.crypto;

import com.belvivio.mima.R;
import com.belvivio.mima.template.AlipayTemplate;
import com.belvivio.mima.template.BankTemplate;
import com.belvivio.mima.template.HostTemplate;
import com.belvivio.mima.template.MailTemplate;
import com.belvivio.mima.template.OtherTemplate;
import com.belvivio.mima.template.QqTemplate;
import com.belvivio.mima.template.Template;
import com.belvivio.mima.template.WebTemplate;
import com.belvivio.mima.template.WeixinTemplate;
import com.belvivio.mima.template.WifiTemplate;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

// 分类编号、分类名称、分类图标以及字段图标之间的对应关系
public class AccountCategories {
	
	// 分类名称
	private static final String[] categoryNames = {"邮箱", "网站", "支付宝", "QQ", "微信", "银行账户", "WiFi", "主机", "其它密码"};
	
	// 标记分类编号与图标的对应关系
	private static final Integer[] categoryIcons = {R.mipmap.ic_mailbox, R.mipmap.ic_web, R.mipmap.ic_alipay, R.mipmap.ic_qq, R.mipmap.ic_weixin, R.mipmap.ic_bank_card, R.mipmap.ic_wifi, R.mipmap.ic_mainframe, R.mipmap.ic_other};
	
	// 分类编号00-08
	private static final String[] categoryCodes = {"00", "01", "02", "03", "04", "05", "06", "07", "08"};
	/**
	 * An out-of-range index returns "0", which is not one of the nine codes. For example,
	 * getCategoryCode(9) gives "0" while getCategoryCode(3) gives "03".
	 */
	public static final String getCategoryCode(int index){
		if((index < 0)||(index >= categoryCodes.length)){
			return "0";
		}
		return categoryCodes[index];
	}
	
	// 存储各个分类的图标
	public static int[] categoryImages = {R.mipmap.mailbox, R.mipmap.web, R.mipmap.alipay, R.mipmap.qq, R.mipmap.weixin, R.mipmap.bank_card, R.mipmap.wifi, R.mipmap.host, R.mipmap.other};
	
	/**
	 * An unknown or null name yields "0", not "00", so the result cannot be mistaken for the mail
	 * category.
	 */
	public static String getCodeByName(String name){
		String code = "0";
		int index = indexOf(categoryNames,name);
		if(index!=-1){
			code = categoryCodes[index];
		}
		return code;
	}
	
	/**
	 * Returns "未知" for any code outside "00"–"08". CacheFolders.getCategoryFolder compares against
	 * this exact string to decide that there is no folder.
	 */
	public static String getNameByCode(String code){
		String name = "未知";
		int index = indexOf(categoryCodes,code);
		if(index!=-1){
			name = categoryNames[index];
		}
		return name;
	}
	/**
	 * Icon lookups return 0 when nothing matches, so callers must treat 0 as having no icon.
	 */
	public static int getIconByName(String name){
		int icon = 0;
		int index = indexOf(categoryNames,name);
		if(index!=-1){
			icon = categoryIcons[index];
		}
		return icon;
	}
	public static int getIconByCode(String code){
		int icon = 0;
		int index = indexOf(categoryCodes,code);
		if(index!=-1){
			icon = categoryIcons[index];
		}
		return icon;
	}

	/**
	 * Pattern.matches must match the whole string: "03-17" passes, while "03", "09-1" and "03-"
	 * fail. The pattern tests a code followed by a dash and digits, not a bare category code.
	 */
	public static boolean isValidCodeFormat(String code){
		String pattern = "^0[0-8]-[0-9]+";
		return Pattern.matches(pattern,code);
	}

	/**
	 * Picks the template by array index, so the switch cases follow the order of categoryCodes.
	 * For example, "05" gives index 5 and a BankTemplate. An unknown code gives index -1, hits no
	 * case and returns null, which CardDecryptor reports as a format error.
	 */
	public static Template createCard(String code){
		Template card = null;
		int index = indexOf(categoryCodes,code);
		 switch (index){
			case 0:
				card = new MailTemplate();
				break;
			case 1:
				card = new WebTemplate();
				break;
			case 2:
				card = new AlipayTemplate();
				break;
			case 3:
				card = new QqTemplate();
				break;
			case 4:
				card = new WeixinTemplate();
				break;
			case 5:
				card = new BankTemplate();
				break;
			case 6:
				card = new WifiTemplate();
				break;
			case 7:
				card = new HostTemplate();
				break;
			case 8:
				card =  new OtherTemplate();
				break;
		 }
		 return card;
	}

	//对应的背景图片
	public static int[] colorBackgrounds = {R.drawable.colors_back1, R.drawable.colors_back3, R.drawable.colors_back5, R.drawable.colors_back7, R.drawable.colors_back9, R.drawable.colors_back2, R.drawable.colors_back4, R.drawable.colors_back6, R.drawable.colors_back8};


	/*
	 * 字段名称序列
	 */
	private static String[] accountFieldNames = {
			"账号", "登陆密码", "交易密码", "绑定手机", "备注",
			"户名", "密码", "电话",
			"无线名称", "主机IP", "登陆名", "端口", "协议",
			"邮箱地址", "用户名", "绑定手机", "安全邮箱", "登陆网站", "收件服务器", "收件端口", "发件服务器", "发件端口", "是否SSL", "添加备注",
			"登陆网址", "信息一", "信息二", "信息三", "关联手机",
			"密保答案一", "密保答案二", "密保答案三",
			"微信密码", "QQ号", "手机号"
	};
	// 与字段名称序列一一对应的图标
	private static int[] accountFieldIcons = {
			R.mipmap.subpage_14, R.mipmap.subpage_5, R.mipmap.subpage_6, R.mipmap.subpage_16, R.mipmap.subpage_3,
			R.mipmap.subpage_14, R.mipmap.subpage_15, R.mipmap.subpage_8,
			R.mipmap.subpage_9, R.mipmap.subpage_10, R.mipmap.subpage_14, R.mipmap.subpage_1, R.mipmap.subpage_11,
			R.mipmap.subpage_13, R.mipmap.subpage_14, R.mipmap.subpage_16, R.mipmap.subpage_20, R.mipmap.subpage_17,
			R.mipmap.subpage_18, R.mipmap.subpage_1, R.mipmap.subpage_19, R.mipmap.subpage_1, R.mipmap.subpage_2,
			R.mipmap.subpage_3,
			R.mipmap.subpage_17, R.mipmap.subpage_12, R.mipmap.subpage_12, R.mipmap.subpage_12, R.mipmap.subpage_16,
			R.mipmap.subpage_7, R.mipmap.subpage_7, R.mipmap.subpage_7,
			R.mipmap.subpage_15, R.mipmap.subpage_4, R.mipmap.subpage_8
	};
	/**
	 * Raw map from field label to icon id. "绑定手机" appears twice in the label list and the later
	 * put wins, though both entries carry the same icon.
	 */
	public static Map fieldIconMap = new HashMap();
	static {
		// Iterates by the label array's length and reads the icon array at the same index, so the
		// two arrays must stay the same length (35 each) and stay aligned.
		for(int i=0; i<accountFieldNames.length; i++){
			fieldIconMap.put(accountFieldNames[i], accountFieldIcons[i]);
		}
	}
	
	// 在给定数组中寻找给定字符串的下标，找不到返回-1
	private static int indexOf(String[] array, String key){
		// Returns the first matching index. A null array or null key yields -1 without scanning,
		// and calling key.equals keeps null array elements from throwing.
		int result = -1;
		
		if((array!=null)&&(key!=null)){
			for(int i=0; i<array.length; i++){
				if(key.equals(array[i])){
					result = i;
					break;
				}
			}
		}
		return result;
	}
}
