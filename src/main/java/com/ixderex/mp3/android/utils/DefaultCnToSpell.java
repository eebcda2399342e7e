/*
 * Converts Chinese characters to pinyin by encoding each char as GBK, joining the bytes into one
 * signed int, and picking the syllable whose starting code is the largest one not above that int.
 * The static block fills the parallel lists pinyinList and codeList in ascending code order, and
 * cnToSpell(char) binary-searches codeList and reads the syllable at the same index from
 * pinyinList. Characters that encode to one byte or fall outside the table's range come back
 * unchanged, and cnToSpell(String) joins the per-character results in order.
 */
package com.ixderex.mp3.android.utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * 中文转拼音的辅助类：根据汉字的GBK编码值，<br>
 * 在拼音区码位表中查找对应的拼音。直接输出拼音。
 * </p>
 * 
 */
public class DefaultCnToSpell {

    /**
     * Syllables, each with a leading space, stored at the same index as their starting code in
     * codeList; both lists must keep equal length and matching order.
     */
    private static List<String> pinyinList = new ArrayList<String>(400);
    /**
     * Starting codes in strictly ascending order, which Collections.binarySearch in cnToSpell
     * requires; each code covers every value up to the next entry's code minus one.
     */
    private static List<Integer> codeList = new ArrayList<Integer>(400);

    static {
        // Entries must be added in ascending code order, since one code out of place would make
        // the binary search return wrong indexes. With " a" at -20319 and " ai" at -20317, the
        // values -20319 and -20318 both map to " a".
        addEntry(" a", -20319);
        addEntry(" ai", -20317);
        addEntry(" an", -20304);
        addEntry(" ang", -20295);
        addEntry(" ao", -20292);
        addEntry(" ba", -20283);
        addEntry(" bai", -20265);
        addEntry(" ban", -20257);
        addEntry(" bang", -20242);
        addEntry(" bao", -20230);
        addEntry(" bei", -20051);
        addEntry(" ben", -20036);
        addEntry(" beng", -20032);
        addEntry(" bi", -20026);
        addEntry(" bian", -20002);
        addEntry(" biao", -19990);
        addEntry(" bie", -19986);
        addEntry(" bin", -19982);
        addEntry(" bing", -19976);
        addEntry(" bo", -19805);
        addEntry(" bu", -19784);
        addEntry(" ca", -19775);
        addEntry(" cai", -19774);
        addEntry(" can", -19763);
        addEntry(" cang", -19756);
        addEntry(" cao", -19751);
        addEntry(" ce", -19746);
        addEntry(" ceng", -19741);
        addEntry(" cha", -19739);
        addEntry(" chai", -19728);
        addEntry(" chan", -19725);
        addEntry(" chang", -19715);
        addEntry(" chao", -19540);
        addEntry(" che", -19531);
        addEntry(" chen", -19525);
        addEntry(" cheng", -19515);
        addEntry(" chi", -19500);
        addEntry(" chong", -19484);
        addEntry(" chou", -19479);
        addEntry(" chu", -19467);
        addEntry(" chuai", -19289);
        addEntry(" chuan", -19288);
        addEntry(" chuang", -19281);
        addEntry(" chui", -19275);
        addEntry(" chun", -19270);
        addEntry(" chuo", -19263);
        addEntry(" ci", -19261);
        addEntry(" cong", -19249);
        addEntry(" cou", -19243);
        addEntry(" cu", -19242);
        addEntry(" cuan", -19238);
        addEntry(" cui", -19235);
        addEntry(" cun", -19227);
        addEntry(" cuo", -19224);
        addEntry(" da", -19218);
        addEntry(" dai", -19212);
        addEntry(" dan", -19038);
        addEntry(" dang", -19023);
        addEntry(" dao", -19018);
        addEntry(" de", -19006);
        addEntry(" deng", -19003);
        addEntry(" di", -18996);
        addEntry(" dian", -18977);
        addEntry(" diao", -18961);
        addEntry(" die", -18952);
        addEntry(" ding", -18783);
        addEntry(" diu", -18774);
        addEntry(" dong", -18773);
        addEntry(" dou", -18763);
        addEntry(" du", -18756);
        addEntry(" duan", -18741);
        addEntry(" dui", -18735);
        addEntry(" dun", -18731);
        addEntry(" duo", -18722);
        addEntry(" e", -18710);
        addEntry(" en", -18697);
        addEntry(" er", -18696);
        addEntry(" fa", -18526);
        addEntry(" fan", -18518);
        addEntry(" fang", -18501);
        addEntry(" fei", -18490);
        addEntry(" fen", -18478);
        addEntry(" feng", -18463);
        addEntry(" fo", -18448);
        addEntry(" fou", -18447);
        addEntry(" fu", -18446);
        addEntry(" ga", -18239);
        addEntry(" gai", -18237);
        addEntry(" gan", -18231);
        addEntry(" gang", -18220);
        addEntry(" gao", -18211);
        addEntry(" ge", -18201);
        addEntry(" gei", -18184);
        addEntry(" gen", -18183);
        addEntry(" geng", -18181);
        addEntry(" gong", -18012);
        addEntry(" gou", -17997);
        addEntry(" gu", -17988);
        addEntry(" gua", -17970);
        addEntry(" guai", -17964);
        addEntry(" guan", -17961);
        addEntry(" guang", -17950);
        addEntry(" gui", -17947);
        addEntry(" gun", -17931);
        addEntry(" guo", -17928);
        addEntry(" ha", -17922);
        addEntry(" hai", -17759);
        addEntry(" han", -17752);
        addEntry(" hang", -17733);
        addEntry(" hao", -17730);
        addEntry(" he", -17721);
        addEntry(" hei", -17703);
        addEntry(" hen", -17701);
        addEntry(" heng", -17697);
        addEntry(" hong", -17692);
        addEntry(" hou", -17683);
        addEntry(" hu", -17676);
        addEntry(" hua", -17496);
        addEntry(" huai", -17487);
        addEntry(" huan", -17482);
        addEntry(" huang", -17468);
        addEntry(" hui", -17454);
        addEntry(" hun", -17433);
        addEntry(" huo", -17427);
        addEntry(" ji", -17417);
        addEntry(" jia", -17202);
        addEntry(" jian", -17185);
        addEntry(" jiang", -16983);
        addEntry(" jiao", -16970);
        addEntry(" jie", -16942);
        addEntry(" jin", -16915);
        addEntry(" jing", -16733);
        addEntry(" jiong", -16708);
        addEntry(" jiu", -16706);
        addEntry(" ju", -16689);
        addEntry(" juan", -16664);
        addEntry(" jue", -16657);
        addEntry(" jun", -16647);
        addEntry(" ka", -16474);
        addEntry(" kai", -16470);
        addEntry(" kan", -16465);
        addEntry(" kang", -16459);
        addEntry(" kao", -16452);
        addEntry(" ke", -16448);
        addEntry(" ken", -16433);
        addEntry(" keng", -16429);
        addEntry(" kong", -16427);
        addEntry(" kou", -16423);
        addEntry(" ku", -16419);
        addEntry(" kua", -16412);
        addEntry(" kuai", -16407);
        addEntry(" kuan", -16403);
        addEntry(" kuang", -16401);
        addEntry(" kui", -16393);
        addEntry(" kun", -16220);
        addEntry(" kuo", -16216);
        addEntry(" la", -16212);
        addEntry(" lai", -16205);
        addEntry(" lan", -16202);
        addEntry(" lang", -16187);
        addEntry(" lao", -16180);
        addEntry(" le", -16171);
        addEntry(" lei", -16169);
        addEntry(" leng", -16158);
        addEntry(" li", -16155);
        addEntry(" lia", -15959);
        addEntry(" lian", -15958);
        addEntry(" liang", -15944);
        addEntry(" liao", -15933);
        addEntry(" lie", -15920);
        addEntry(" lin", -15915);
        addEntry(" ling", -15903);
        addEntry(" liu", -15889);
        addEntry(" long", -15878);
        addEntry(" lou", -15707);
        addEntry(" lu", -15701);
        addEntry(" lv", -15681);
        addEntry(" luan", -15667);
        addEntry(" lue", -15661);
        addEntry(" lun", -15659);
        addEntry(" luo", -15652);
        addEntry(" ma", -15640);
        addEntry(" mai", -15631);
        addEntry(" man", -15625);
        addEntry(" mang", -15454);
        addEntry(" mao", -15448);
        addEntry(" me", -15436);
        addEntry(" mei", -15435);
        addEntry(" men", -15419);
        addEntry(" meng", -15416);
        addEntry(" mi", -15408);
        addEntry(" mian", -15394);
        addEntry(" miao", -15385);
        addEntry(" mie", -15377);
        addEntry(" min", -15375);
        addEntry(" ming", -15369);
        addEntry(" miu", -15363);
        addEntry(" mo", -15362);
        addEntry(" mou", -15183);
        addEntry(" mu", -15180);
        addEntry(" na", -15165);
        addEntry(" nai", -15158);
        addEntry(" nan", -15153);
        addEntry(" nang", -15150);
        addEntry(" nao", -15149);
        addEntry(" ne", -15144);
        addEntry(" nei", -15143);
        addEntry(" nen", -15141);
        addEntry(" neng", -15140);
        addEntry(" ni", -15139);
        addEntry(" nian", -15128);
        addEntry(" niang", -15121);
        addEntry(" niao", -15119);
        addEntry(" nie", -15117);
        addEntry(" nin", -15110);
        addEntry(" ning", -15109);
        addEntry(" niu", -14941);
        addEntry(" nong", -14937);
        addEntry(" nu", -14933);
        addEntry(" nv", -14930);
        addEntry(" nuan", -14929);
        addEntry(" nue", -14928);
        addEntry(" nuo", -14926);
        addEntry(" o", -14922);
        addEntry(" ou", -14921);
        addEntry(" pa", -14914);
        addEntry(" pai", -14908);
        addEntry(" pan", -14902);
        addEntry(" pang", -14894);
        addEntry(" pao", -14889);
        addEntry(" pei", -14882);
        addEntry(" pen", -14873);
        addEntry(" peng", -14871);
        addEntry(" pi", -14857);
        addEntry(" pian", -14678);
        addEntry(" piao", -14674);
        addEntry(" pie", -14670);
        addEntry(" pin", -14668);
        addEntry(" ping", -14663);
        addEntry(" po", -14654);
        addEntry(" pu", -14645);
        addEntry(" qi", -14630);
        addEntry(" qia", -14594);
        addEntry(" qian", -14429);
        addEntry(" qiang", -14407);
        addEntry(" qiao", -14399);
        addEntry(" qie", -14384);
        addEntry(" qin", -14379);
        addEntry(" qing", -14368);
        addEntry(" qiong", -14355);
        addEntry(" qiu", -14353);
        addEntry(" qu", -14345);
        addEntry(" quan", -14170);
        addEntry(" que", -14159);
        addEntry(" qun", -14151);
        addEntry(" ran", -14149);
        addEntry(" rang", -14145);
        addEntry(" rao", -14140);
        addEntry(" re", -14137);
        addEntry(" ren", -14135);
        addEntry(" reng", -14125);
        addEntry(" ri", -14123);
        addEntry(" rong", -14122);
        addEntry(" rou", -14112);
        addEntry(" ru", -14109);
        addEntry(" ruan", -14099);
        addEntry(" rui", -14097);
        addEntry(" run", -14094);
        addEntry(" ruo", -14092);
        addEntry(" sa", -14090);
        addEntry(" sai", -14087);
        addEntry(" san", -14083);
        addEntry(" sang", -13917);
        addEntry(" sao", -13914);
        addEntry(" se", -13910);
        addEntry(" sen", -13907);
        addEntry(" seng", -13906);
        addEntry(" sha", -13905);
        addEntry(" shai", -13896);
        addEntry(" shan", -13894);
        addEntry(" shang", -13878);
        addEntry(" shao", -13870);
        addEntry(" she", -13859);
        addEntry(" shen", -13847);
        addEntry(" sheng", -13831);
        addEntry(" shi", -13658);
        addEntry(" shou", -13611);
        addEntry(" shu", -13601);
        addEntry(" shua", -13406);
        addEntry(" shuai", -13404);
        addEntry(" shuan", -13400);
        addEntry(" shuang", -13398);
        addEntry(" shui", -13395);
        addEntry(" shun", -13391);
        addEntry(" shuo", -13387);
        addEntry(" si", -13383);
        addEntry(" song", -13367);
        addEntry(" sou", -13359);
        addEntry(" su", -13356);
        addEntry(" suan", -13343);
        addEntry(" sui", -13340);
        addEntry(" sun", -13329);
        addEntry(" suo", -13326);
        addEntry(" ta", -13318);
        addEntry(" tai", -13147);
        addEntry(" tan", -13138);
        addEntry(" tang", -13120);
        addEntry(" tao", -13107);
        addEntry(" te", -13096);
        addEntry(" teng", -13095);
        addEntry(" ti", -13091);
        addEntry(" tian", -13076);
        addEntry(" tiao", -13068);
        addEntry(" tie", -13063);
        addEntry(" ting", -13060);
        addEntry(" tong", -12888);
        addEntry(" tou", -12875);
        addEntry(" tu", -12871);
        addEntry(" tuan", -12860);
        addEntry(" tui", -12858);
        addEntry(" tun", -12852);
        addEntry(" tuo", -12849);
        addEntry(" wa", -12838);
        addEntry(" wai", -12831);
        addEntry(" wan", -12829);
        addEntry(" wang", -12812);
        addEntry(" wei", -12802);
        addEntry(" wen", -12607);
        addEntry(" weng", -12597);
        addEntry(" wo", -12594);
        addEntry(" wu", -12585);
        addEntry(" xi", -12556);
        addEntry(" xia", -12359);
        addEntry(" xian", -12346);
        addEntry(" xiang", -12320);
        addEntry(" xiao", -12300);
        addEntry(" xie", -12120);
        addEntry(" xin", -12099);
        addEntry(" xing", -12089);
        addEntry(" xiong", -12074);
        addEntry(" xiu", -12067);
        addEntry(" xu", -12058);
        addEntry(" xuan", -12039);
        addEntry(" xue", -11867);
        addEntry(" xun", -11861);
        addEntry(" ya", -11847);
        addEntry(" yan", -11831);
        addEntry(" yang", -11798);
        addEntry(" yao", -11781);
        addEntry(" ye", -11604);
        addEntry(" yi", -11589);
        addEntry(" yin", -11536);
        addEntry(" ying", -11358);
        addEntry(" yo", -11340);
        addEntry(" yong", -11339);
        addEntry(" you", -11324);
        addEntry(" yu", -11303);
        addEntry(" yuan", -11097);
        addEntry(" yue", -11077);
        addEntry(" yun", -11067);
        addEntry(" za", -11055);
        addEntry(" zai", -11052);
        addEntry(" zan", -11045);
        addEntry(" zang", -11041);
        addEntry(" zao", -11038);
        addEntry(" ze", -11024);
        addEntry(" zei", -11020);
        addEntry(" zen", -11019);
        addEntry(" zeng", -11018);
        addEntry(" zha", -11014);
        addEntry(" zhai", -10838);
        addEntry(" zhan", -10832);
        addEntry(" zhang", -10815);
        addEntry(" zhao", -10800);
        addEntry(" zhe", -10790);
        addEntry(" zhen", -10780);
        addEntry(" zheng", -10764);
        addEntry(" zhi", -10587);
        addEntry(" zhong", -10544);
        addEntry(" zhou", -10533);
        addEntry(" zhu", -10519);
        addEntry(" zhua", -10331);
        addEntry(" zhuai", -10329);
        addEntry(" zhuan", -10328);
        addEntry(" zhuang", -10322);
        addEntry(" zhui", -10315);
        addEntry(" zhun", -10309);
        addEntry(" zhuo", -10307);
        addEntry(" zi", -10296);
        addEntry(" zong", -10281);
        addEntry(" zou", -10274);
        addEntry(" zu", -10270);
        addEntry(" zuan", -10262);
        addEntry(" zui", -10260);
        addEntry(" zun", -10256);
        // Last entry: every value from -10254 up to the upper bound -10247 checked in cnToSpell
        // maps to " zuo".
        addEntry(" zuo", -10254);
    }

    /**
     * Adds to both lists together so their indexes stay aligned; it is called only from the static
     * initializer.
     */
    private static void addEntry(String pinyin, int code) {
        pinyinList.add(pinyin);
        codeList.add(code);
    }

    /**
     * 计算该中文字符的GBK编码值（有符号）
     * 
     * @param cn
     *            中文字符
     * @return 该中文字符的GBK编码值
     * @throws UnsupportedEncodingException
     *             当不支持GBK编码时
     */
    public static int getCnAscii(char cn) throws UnsupportedEncodingException {
        // GBK uses one byte for ASCII characters and two bytes for Chinese characters, and the two
        // cases are handled separately below.
        byte[] bytes = (String.valueOf(cn)).getBytes("GBK");
        // A single byte is returned as it is, so ASCII characters give their code from 0 to 127.
        if (bytes.length == 1) {
            return bytes[0];
        }
        // The first byte is signed, so a lead byte of 0x80 or more becomes negative and stays
        // negative after the shift; this is why all the table's codes are negative.
        int highByte = bytes[0] << 8;
        // Masking keeps the second byte unsigned. For bytes 0xB0 0xA1: 0xB0 is -80, -80 << 8 is
        // -20480, and OR with 0xA1 (161) fills the low eight bits, giving -20319. Only the first
        // two bytes are used.
        return (bytes[1] & 0xff) | highByte;
    }

    /**
     * 获取中文字对应的汉语拼音
     * 
     * @param cn
     *            中文字符的Char值，如 '中'
     * @return 返回对应的汉语拼音（带前导空格）。若不在拼音码表范围内，则直接返回字符本身
     */
    public static String cnToSpell(char cn) {
        try {
            int ascii = getCnAscii(cn);
            String ret;
            // Positive codes below 160 cover single-byte characters, which are returned unchanged
            // without a table lookup.
            if (ascii > 0 && ascii < 160) {
                ret = String.valueOf(cn);
            } else {
                // Codes below the first entry or above -10247 have no syllable, so the character
                // itself is returned; this also covers a code of 0, which the test above lets
                // through.
                if (ascii < -20319 || ascii > -10247) {
                    ret = String.valueOf(cn);
                } else {
                    // An exact match gives the entry's index directly; otherwise binarySearch
                    // returns -(insertion point) - 1.
                    int firstLetterIndex = Collections.binarySearch(codeList, ascii);
                    if (firstLetterIndex < 0) {
    					// ~x equals -x - 1, which recovers the insertion point, the index of the
    					// first code above ascii, and subtracting 1 selects the last code below
    					// it. For ascii -20300 binarySearch returns -4, the insertion point is 3
    					// (" ang" at -20295), and index 2, " an", is used. The range check above
    					// keeps this index from reaching -1.
    					firstLetterIndex = ~firstLetterIndex;
    					firstLetterIndex = firstLetterIndex - 1;
    				}
                    // The syllable keeps its leading space, which separates the syllables when
                    // cnToSpell(String) joins them.
                    ret = pinyinList.get(firstLetterIndex);
                }
            }
            // Every branch assigns ret, so the result is never null.
            return ret;
        } catch (UnsupportedEncodingException e) {
            // Wraps the checked exception so that neither cnToSpell form has to declare it; it is
            // thrown only when the platform has no GBK charset.
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取中文词语中每个中文字对应的汉语拼音
     * 
     * @param chineseStr
     *            中文字符串
     * @return 返回拼接后的汉语拼音。非汉字字符直接保留字符本身
     */
    public static String cnToSpell(String chineseStr) {
        // A null string throws NullPointerException here; an empty one returns an empty string.
        char[] chars = chineseStr.toCharArray();
        StringBuffer firstSpellBuffer = new StringBuffer();
        // Each char is looked up on its own, so the output mixes unchanged non-Chinese characters
        // with space-prefixed syllables; two table characters in a row give two syllables, each
        // preceded by a space.
        for (int i = 0; i < chars.length; i++) {
            firstSpellBuffer.append(cnToSpell(chars[i]));
        }
        return firstSpellBuffer.toString();
    }
}
