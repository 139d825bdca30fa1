/*
 * Scores a password's strength as an integer built from its length, the mix of uppercase letters,
 * lowercase letters, digits and ASCII punctuation, and adjacent repeated characters. One shared
 * instance is created lazily through the holder class, and score keeps no state between calls.
 */
package com.belvivio.mima.login.activity.loginutil;

/**
 * 密码强度计算
 * 
 */
public class PwdStrengthChecker {
	/**
	 * The holder class is initialized on the first getInstance call, and class initialization runs
	 * once, so only one instance is ever created.
	 */
	private static class Holder {
		private static final PwdStrengthChecker INSTANCE = new PwdStrengthChecker();
	}

	private PwdStrengthChecker() {

	}

	public static PwdStrengthChecker getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * 计算密码强度分数
	 * 
	 * @param txt
	 *            密码
	 * @return 分数，越高越强
	 */
	public int score(String txt)
	{
	    // Length points: 0 to 4 characters add nothing, 5 to 7 add 5, and 8 or more add 10. An
	    // empty string scores 0.
	    int score = 0 ;
	    // 根据密码长度设置分数
	    if ( txt.length() > 4 && txt.length() <= 7 )
	    {
	        score += 5 ;
	    }
	    if ( txt.length() >= 8 )
	    {
	        score += 10 ;
	    }


	    // 密码用甚麽组成的
	    {
	        int symbolNumber = 0 ;// 字符
	        int digitalNumber = 0 ;// 数字
	        int upCase = 0 ;
	        int lowCase = 0 ;
	        for( int i = 0 ; i < txt.length(); i++ )
	        {
	            // Only ASCII ranges are counted; a space or a non-ASCII character falls into no
	            // bucket but still counts toward the length.
	            if ( txt.charAt(i) >= 'A'  &&  txt.charAt(i) <= 'Z' )
	            {
	                upCase++ ;
	            }
	            else if ( txt.charAt(i) >= 'a' && txt.charAt(i) <= 'z' )
	            {
	                lowCase++ ;
	            }
	            else if ( txt.charAt(i) >= '0' && txt.charAt(i) <= '9' )
	            {
	                digitalNumber++ ;
	            }
	            else if ( ( (txt.charAt(i) >= '!') && (txt.charAt(i) <= '/') )
	                      || ( (txt.charAt(i) >= ':') && (txt.charAt(i) <= '@') )
	                      ||((txt.charAt(i) >= '[') && (txt.charAt(i) <= '`') )
	                      ||((txt.charAt(i) >= '{') && (txt.charAt(i) <= '~'))
	            )
	            {
	                symbolNumber++ ;
	            }
	        }
	        // The letters-only bonus of 5 needs every character in one case, and mixed case adds
	        // 10, so a password never earns both.
	        if ( upCase != 0 || lowCase != 0 )
	        {
	            // 情况1：只有字母
	            if ( upCase == txt.length() || lowCase== txt.length() )
	            {
	                score += 5 ;
	            }
	            // 情况2：大小写字母混合
	            if ( upCase > 0 && lowCase > 0 )
	            {
	                score += 10 ;
	            }
	        }
	        // 情况3：密码中包含数字
	        if ( digitalNumber == 0 )
	        {
	            score += 0 ;
	        }
	        else if ( digitalNumber >= 1 && digitalNumber <= 2 )
	        {
	            score += 5 ;
	        }
	        else if ( digitalNumber >= 3 )
	        {
	            score += 10 ;
	        }
	        // 情况4：密码中包含除字母数字外的其他特殊字符
	        if ( symbolNumber == 0 )
	        {
	            score += 0 ;
	        }
	        else if ( symbolNumber == 1 )
	        {
	            score += 5 ;
	        }
	        else if ( symbolNumber >= 2 )
	        {
	            score += 15 ;
	        }
	        // 情况5：密码中大写字母、小写字母、数字、符号四项中的两项,+2 ;
	        if ( ( upCase != 0 && lowCase != 0 && digitalNumber == 0 && symbolNumber == 0 )
	             || ( upCase != 0 && lowCase == 0 && digitalNumber != 0 && symbolNumber == 0 )
	             || ( upCase != 0 && lowCase == 0 && digitalNumber == 0 && symbolNumber != 0 )
	             || ( upCase == 0 && lowCase != 0 && digitalNumber != 0 && symbolNumber == 0 )
	             || ( upCase == 0 && lowCase != 0 && digitalNumber == 0 && symbolNumber != 0 )
	             || ( upCase == 0 && lowCase == 0 && digitalNumber != 0 && symbolNumber != 0 )
	             )
	        {
	            score += 2 ;
	        }
	        // 情况6：密码中大写字母、小写字母、数字、符号四项中的三项，+3 ;
	        else if ( ( upCase != 0 && lowCase != 0 && digitalNumber != 0 && symbolNumber == 0 )
	                  || ( upCase != 0 && lowCase != 0 && digitalNumber == 0 && symbolNumber != 0 )
	                  || ( upCase != 0 && lowCase == 0 && digitalNumber != 0 && symbolNumber != 0 )
	                  || ( upCase == 0 && lowCase != 0 && digitalNumber != 0 && symbolNumber != 0 ) )
	        {
	            score +=  3;
	        }
	        // 情况7：密码中包含大写字母，小写字母，数字，特殊符号四项,+5 ;
	        else if ( upCase != 0 && lowCase != 0 && digitalNumber != 0 && symbolNumber != 0 )
	        {
	            score += 5 ;
	        }

	    }

	    // 密码中有重复字符
	    {
	        // Each adjacent equal pair subtracts 1; "aaaa" gets 0 for length, 5 for letters only
	        // and minus 3 for repeats, giving 2.
	        int repeatPwd = 0 ;// 重复次数
	        char[] chars = txt.toCharArray() ;
	        for ( int i = 1 ; i < chars.length ; i++ )
	        {
	            if ( chars[i] == chars[i-1] )
	            {
	                repeatPwd++ ;
	            }
	        }
	        score -= repeatPwd ;
	    }

	    return score ;
	}
}
