/*
 * Builds two lookup tables for spelling pinyin syllables on a phone keypad, and the static
 * initializer fills both once, when the class is first initialized. The first list pairs each
 * lowercase syllable with two integers, and it also holds all 26 bare letters. The second list
 * pairs an uppercase key string with a syllable and an integer. A key string has one letter per
 * keypress: for each letter of the syllable it uses the first letter of that letter's keypad group
 * (A for abc, D for def, G for ghi, J for jkl, M for mno, P for pqrs, T for tuv, W for wxyz). So
 * one key string can spell several syllables. Both lists are public, static and mutable, and no
 * methods wrap them.
 */
package com.jalnelix.android.lib.ime.t9;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no constructor, methods or lookups of its own. Callers read the two lists directly, by
 * position or by scanning, since neither list is sorted or indexed here.
 */
public class PinyinT9Table {

	/**
	 * Rows go in the order of the calls below, which is not alphabetical ('gu' comes first, then
	 * 'qiao'), so finding a syllable by its text takes a linear scan. The field is public, static
	 * and not final, so any code can reach and change this list.
	 */
	public static List<Pinyin> pinyins 	= new ArrayList<Pinyin>();
	/**
	 * Holds one row per syllable rather than one per key string, so an ambiguous key appears
	 * several times: 'WG' gets three rows, for 'zi', 'yi' and 'xi'. Collecting every syllable for
	 * a key means scanning the whole list and matching on the first argument.
	 */
	public static List<T9> t9Entries 	= new ArrayList<T9>();
	
	static {
		 // The JVM runs this block once, at class initialization, before either field can be read.
		 // In the rows shown, the last Pinyin argument equals the syllable's letter count: 2 for
		 // 'gu', 4 for 'qiao' and 6 for 'zhuang'. A new row should keep those two in agreement.
		 pinyins.add(new Pinyin("gu",206,2));

		 pinyins.add(new Pinyin("qiao",12072,4));

		 pinyins.add(new Pinyin("qian",12073,4));

		 pinyins.add(new Pinyin("ge",222,2));

		 pinyins.add(new Pinyin("gang",22750,4));

		 pinyins.add(new Pinyin("ga",226,2));

		 pinyins.add(new Pinyin("lian",17073,4));

		 pinyins.add(new Pinyin("liao",17072,4));

		 pinyins.add(new Pinyin("rou",1026,3));

		 pinyins.add(new Pinyin("zong",2350,4));

		 pinyins.add(new Pinyin("tu",76,2));

		 pinyins.add(new Pinyin("seng",10350,4));

		 pinyins.add(new Pinyin("ti",88,2));

		 pinyins.add(new Pinyin("te",92,2));

		 pinyins.add(new Pinyin("ta",96,2));

		 pinyins.add(new Pinyin("me",162,2));

		 // The letter count here is 5 because 'zh' counts as two letters, not as one initial. The
		 // 5 matches the five-key string 'WGAMG' this syllable gets in the key table below.
		 pinyins.add(new Pinyin("zhang",31750,5));

		 pinyins.add(new Pinyin("fan",2373,3));

		 pinyins.add(new Pinyin("ma",166,2));

		 pinyins.add(new Pinyin("gua",2086,3));

		 pinyins.add(new Pinyin("die",2502,3));

		 pinyins.add(new Pinyin("gui",2078,3));

		 pinyins.add(new Pinyin("guo",2072,3));

		 pinyins.add(new Pinyin("dia",2506,3));

		 // Bare letters get their own rows, with 0 as the middle argument and 1 as the last. There
		 // are 26 such rows spread through this list, from this 'p' to the closing 'e' and 'u',
		 // and they cover each letter from a to z once.
		 pinyins.add(new Pinyin("p",0,1));

		 pinyins.add(new Pinyin("diu",2486,3));

		 pinyins.add(new Pinyin("tei",938,3));

		 pinyins.add(new Pinyin("zi",28,2));

		 pinyins.add(new Pinyin("ze",32,2));

		 pinyins.add(new Pinyin("za",36,2));

		 pinyins.add(new Pinyin("chen",26133,4));

		 pinyins.add(new Pinyin("zu",16,2));

		 pinyins.add(new Pinyin("ruo",972,3));

		 pinyins.add(new Pinyin("dian",25073,4));

		 pinyins.add(new Pinyin("diao",25072,4));

		 pinyins.add(new Pinyin("nei",1538,3));

		 pinyins.add(new Pinyin("suo",872,3));

		 pinyins.add(new Pinyin("sun",873,3));

		 pinyins.add(new Pinyin("cai",2678,3));

		 pinyins.add(new Pinyin("nang",15750,4));

		 pinyins.add(new Pinyin("kuo",1672,3));

		 pinyins.add(new Pinyin("kun",1673,3));

		 // Middle values are not confined to a small range. This one has six digits, and 'chuang'
		 // further down reaches 2598750, which is still an ordinary int literal with no suffix.
		 pinyins.add(new Pinyin("cheng",261350,5));

		 pinyins.add(new Pinyin("cao",2672,3));

		 pinyins.add(new Pinyin("zuan",1873,4));

		 pinyins.add(new Pinyin("kua",1686,3));

		 pinyins.add(new Pinyin("den",2533,3));

		 pinyins.add(new Pinyin("lei",1738,3));

		 pinyins.add(new Pinyin("neng",15350,4));

		 pinyins.add(new Pinyin("men",1633,3));

		 pinyins.add(new Pinyin("mei",1638,3));

		 pinyins.add(new Pinyin("k",0,1));

		 pinyins.add(new Pinyin("geng",22350,4));

		 pinyins.add(new Pinyin("chang",261750,5));

		 pinyins.add(new Pinyin("cha",2616,3));

		 pinyins.add(new Pinyin("che",2612,3));

		 pinyins.add(new Pinyin("fen",2333,3));

		 pinyins.add(new Pinyin("chi",2608,3));

		 pinyins.add(new Pinyin("fei",2338,3));

		 pinyins.add(new Pinyin("chu",2596,3));

		 pinyins.add(new Pinyin("shui",9978,4));

		 pinyins.add(new Pinyin("nong",14350,4));

		 pinyins.add(new Pinyin("tuan",7873,4));

		 pinyins.add(new Pinyin("f",0,1));

		 pinyins.add(new Pinyin("mo",152,2));

		 pinyins.add(new Pinyin("mi",158,2));

		 pinyins.add(new Pinyin("mu",146,2));

		 pinyins.add(new Pinyin("dei",2538,3));

		 pinyins.add(new Pinyin("zhao",3172,4));

		 pinyins.add(new Pinyin("zhan",3173,4));

		 pinyins.add(new Pinyin("zhai",3178,4));

		 pinyins.add(new Pinyin("can",2673,3));

		 pinyins.add(new Pinyin("ning",14950,4));

		 pinyins.add(new Pinyin("v",0,1));

		 pinyins.add(new Pinyin("wang",6750,4));

		 pinyins.add(new Pinyin("pie",1302,3));

		 pinyins.add(new Pinyin("beng",27350,4));

		 // Six letters give the largest last argument in the list, which 'chuang' and 'shuang'
		 // also reach. Each of the three spells a six-key string in the key table.
		 pinyins.add(new Pinyin("zhuang",298750,6));

		 pinyins.add(new Pinyin("tan",973,3));

		 // The middle value 972 here is the same as the one given to 'ruo' earlier, and 'tai' just
		 // below shares 978 with 'rui'. So the middle value alone does not identify a syllable;
		 // the text does.
		 pinyins.add(new Pinyin("tao",972,3));

		 pinyins.add(new Pinyin("tai",978,3));

		 pinyins.add(new Pinyin("eng",2350,3));

		 pinyins.add(new Pinyin("song",9350,4));

		 pinyins.add(new Pinyin("ping",12950,4));

		 pinyins.add(new Pinyin("hou",2026,3));

		 pinyins.add(new Pinyin("cuan",24873,4));

		 pinyins.add(new Pinyin("lan",1773,3));

		 pinyins.add(new Pinyin("lao",1772,3));

		 pinyins.add(new Pinyin("lai",1778,3));

		 pinyins.add(new Pinyin("fa",236,2));

		 pinyins.add(new Pinyin("jiong",189350,5));

		 pinyins.add(new Pinyin("mai",1678,3));

		 pinyins.add(new Pinyin("xiang",50750,5));

		 pinyins.add(new Pinyin("mao",1672,3));

		 pinyins.add(new Pinyin("man",1673,3));

		 // 'a' is a bare-letter row with 0 and 1, the same as consonants such as 'p' or 'k'. In
		 // the key table, though, its 'A' group carries a nonzero number.
		 pinyins.add(new Pinyin("a",0,1));

		 pinyins.add(new Pinyin("jiang",190750,5));

		 pinyins.add(new Pinyin("kuang",168750,5));

		 pinyins.add(new Pinyin("bing",26950,4));

		 pinyins.add(new Pinyin("su",86,2));

		 pinyins.add(new Pinyin("q",0,1));

		 pinyins.add(new Pinyin("si",98,2));

		 pinyins.add(new Pinyin("sa",106,2));

		 pinyins.add(new Pinyin("se",102,2));

		 pinyins.add(new Pinyin("zan",373,3));

		 pinyins.add(new Pinyin("xuan",3873,4));

		 pinyins.add(new Pinyin("zei",338,3));

		 pinyins.add(new Pinyin("zen",333,3));

		 pinyins.add(new Pinyin("kong",17350,4));

		 pinyins.add(new Pinyin("pang",13750,4));

		 pinyins.add(new Pinyin("le",172,2));

		 pinyins.add(new Pinyin("la",176,2));

		 pinyins.add(new Pinyin("jin",1893,3));

		 pinyins.add(new Pinyin("lo",162,2));

		 pinyins.add(new Pinyin("li",168,2));

		 pinyins.add(new Pinyin("peng",13350,4));

		 pinyins.add(new Pinyin("lu",156,2));

		 pinyins.add(new Pinyin("yi",38,2));

		 pinyins.add(new Pinyin("yo",32,2));

		 pinyins.add(new Pinyin("zhei",3138,4));

		 pinyins.add(new Pinyin("cen",2633,3));

		 pinyins.add(new Pinyin("dan",2573,3));

		 pinyins.add(new Pinyin("dao",2572,3));

		 pinyins.add(new Pinyin("ye",42,2));

		 pinyins.add(new Pinyin("dai",2578,3));

		 pinyins.add(new Pinyin("zhen",3133,4));

		 pinyins.add(new Pinyin("bang",27750,4));

		 pinyins.add(new Pinyin("nou",1426,3));

		 pinyins.add(new Pinyin("yu",26,2));

		 pinyins.add(new Pinyin("weng",6350,4));

		 pinyins.add(new Pinyin("l",0,1));

		 pinyins.add(new Pinyin("en",233,2));

		 pinyins.add(new Pinyin("ei",238,2));

		 pinyins.add(new Pinyin("kang",18750,4));

		 pinyins.add(new Pinyin("gun",2073,3));

		 pinyins.add(new Pinyin("fu",216,2));

		 pinyins.add(new Pinyin("ru",96,2));

		 pinyins.add(new Pinyin("keng",18350,4));

		 pinyins.add(new Pinyin("sang",10750,4));

		 pinyins.add(new Pinyin("re",112,2));

		 pinyins.add(new Pinyin("ren",1133,3));

		 pinyins.add(new Pinyin("gou",2126,3));

		 pinyins.add(new Pinyin("ri",108,2));

		 pinyins.add(new Pinyin("she",1012,3));

		 pinyins.add(new Pinyin("tian",9073,4));

		 pinyins.add(new Pinyin("tiao",9072,4));

		 pinyins.add(new Pinyin("que",1082,3));

		 pinyins.add(new Pinyin("shua",9986,4));

		 pinyins.add(new Pinyin("shun",9973,4));

		 pinyins.add(new Pinyin("shuo",9972,4));

		 pinyins.add(new Pinyin("qun",1073,3));

		 pinyins.add(new Pinyin("g",0,1));

		 pinyins.add(new Pinyin("xue",382,3));

		 pinyins.add(new Pinyin("w",0,1));

		 pinyins.add(new Pinyin("yun",273,3));

		 pinyins.add(new Pinyin("xun",373,3));

		 // 'fiao' also appears in the key table, under 'DGAM' with 'dian' and 'diao'. Removing or
		 // renaming it in only one list leaves the two tables disagreeing about which syllables
		 // exist.
		 pinyins.add(new Pinyin("fiao",23072,4));

		 pinyins.add(new Pinyin("yue",282,3));

		 pinyins.add(new Pinyin("ding",24950,4));

		 pinyins.add(new Pinyin("zao",372,3));

		 pinyins.add(new Pinyin("rang",11750,4));

		 pinyins.add(new Pinyin("xi",48,2));

		 pinyins.add(new Pinyin("yong",3350,4));

		 pinyins.add(new Pinyin("zai",378,3));

		 pinyins.add(new Pinyin("guan",20873,4));

		 pinyins.add(new Pinyin("guai",20878,4));

		 pinyins.add(new Pinyin("dong",24350,4));

		 pinyins.add(new Pinyin("kuai",16878,4));

		 pinyins.add(new Pinyin("ying",3950,4));

		 pinyins.add(new Pinyin("kuan",16873,4));

		 pinyins.add(new Pinyin("xu",36,2));

		 pinyins.add(new Pinyin("xia",506,3));

		 pinyins.add(new Pinyin("xie",502,3));

		 pinyins.add(new Pinyin("yin",393,3));

		 pinyins.add(new Pinyin("rong",10350,4));

		 pinyins.add(new Pinyin("xin",493,3));

		 pinyins.add(new Pinyin("tou",826,3));

		 pinyins.add(new Pinyin("nian",15073,4));

		 pinyins.add(new Pinyin("niao",15072,4));

		 pinyins.add(new Pinyin("xiu",486,3));

		 pinyins.add(new Pinyin("fo",222,2));

		 pinyins.add(new Pinyin("kou",1726,3));

		 pinyins.add(new Pinyin("niang",150750,5));

		 pinyins.add(new Pinyin("hua",1986,3));

		 pinyins.add(new Pinyin("hun",1973,3));

		 pinyins.add(new Pinyin("huo",1972,3));

		 pinyins.add(new Pinyin("hui",1978,3));

		 pinyins.add(new Pinyin("shuan",99873,5));

		 pinyins.add(new Pinyin("quan",10873,4));

		 pinyins.add(new Pinyin("shuai",99878,5));

		 pinyins.add(new Pinyin("chong",260350,5));

		 pinyins.add(new Pinyin("b",0,1));

		 pinyins.add(new Pinyin("ben",2733,3));

		 pinyins.add(new Pinyin("r",0,1));

		 pinyins.add(new Pinyin("dang",25750,4));

		 pinyins.add(new Pinyin("sai",1078,3));

		 pinyins.add(new Pinyin("ang",2750,3));

		 pinyins.add(new Pinyin("sao",1072,3));

		 pinyins.add(new Pinyin("san",1073,3));

		 pinyins.add(new Pinyin("reng",11350,4));

		 pinyins.add(new Pinyin("ran",1173,3));

		 pinyins.add(new Pinyin("rao",1172,3));

		 pinyins.add(new Pinyin("ming",15950,4));

		 pinyins.add(new Pinyin("lie",1702,3));

		 pinyins.add(new Pinyin("lia",1706,3));

		 pinyins.add(new Pinyin("min",1593,3));

		 pinyins.add(new Pinyin("miao",16072,4));

		 pinyins.add(new Pinyin("mian",16073,4));

		 pinyins.add(new Pinyin("mie",1602,3));

		 pinyins.add(new Pinyin("liu",1686,3));

		 pinyins.add(new Pinyin("zou",226,3));

		 pinyins.add(new Pinyin("miu",1586,3));

		 pinyins.add(new Pinyin("nen",1533,3));

		 pinyins.add(new Pinyin("kai",1878,3));

		 pinyins.add(new Pinyin("kao",1872,3));

		 pinyins.add(new Pinyin("kan",1873,3));

		 pinyins.add(new Pinyin("x",0,1));

		 pinyins.add(new Pinyin("ka",186,2));

		 pinyins.add(new Pinyin("ke",182,2));

		 pinyins.add(new Pinyin("m",0,1));

		 pinyins.add(new Pinyin("yang",4750,4));

		 pinyins.add(new Pinyin("ku",166,2));

		 pinyins.add(new Pinyin("deng",25350,4));

		 pinyins.add(new Pinyin("dou",2426,3));

		 pinyins.add(new Pinyin("shou",10026,4));

		 pinyins.add(new Pinyin("chuang",2598750,6));

		 pinyins.add(new Pinyin("sui",878,3));

		 pinyins.add(new Pinyin("shi",1008,3));

		 pinyins.add(new Pinyin("feng",23350,4));

		 pinyins.add(new Pinyin("meng",16350,4));

		 pinyins.add(new Pinyin("kui",1678,3));

		 pinyins.add(new Pinyin("di",248,2));

		 pinyins.add(new Pinyin("de",252,2));

		 pinyins.add(new Pinyin("da",256,2));

		 pinyins.add(new Pinyin("bei",2738,3));

		 pinyins.add(new Pinyin("gei",2238,3));

		 pinyins.add(new Pinyin("du",236,2));

		 pinyins.add(new Pinyin("gen",2233,3));

		 pinyins.add(new Pinyin("qu",106,2));

		 pinyins.add(new Pinyin("shu",996,3));

		 pinyins.add(new Pinyin("h",0,1));

		 pinyins.add(new Pinyin("sha",1016,3));

		 pinyins.add(new Pinyin("nuan",13873,4));

		 pinyins.add(new Pinyin("ban",2773,3));

		 pinyins.add(new Pinyin("bao",2772,3));

		 pinyins.add(new Pinyin("bai",2778,3));

		 pinyins.add(new Pinyin("nuo",1372,3));

		 pinyins.add(new Pinyin("sen",1033,3));

		 pinyins.add(new Pinyin("nue",1382,3));

		 pinyins.add(new Pinyin("wa",66,2));

		 pinyins.add(new Pinyin("fang",23750,4));

		 pinyins.add(new Pinyin("teng",9350,4));

		 pinyins.add(new Pinyin("lue",1582,3));

		 pinyins.add(new Pinyin("lun",1573,3));

		 pinyins.add(new Pinyin("luo",1572,3));

		 pinyins.add(new Pinyin("ken",1833,3));

		 pinyins.add(new Pinyin("kei",1838,3));

		 pinyins.add(new Pinyin("wo",52,2));

		 pinyins.add(new Pinyin("ju",176,2));

		 pinyins.add(new Pinyin("tui",778,3));

		 pinyins.add(new Pinyin("wu",46,2));

		 pinyins.add(new Pinyin("jie",1902,3));

		 pinyins.add(new Pinyin("ji",188,2));

		 pinyins.add(new Pinyin("tun",773,3));

		 pinyins.add(new Pinyin("tuo",772,3));

		 pinyins.add(new Pinyin("c",0,1));

		 pinyins.add(new Pinyin("cou",2526,3));

		 pinyins.add(new Pinyin("jia",1906,3));

		 pinyins.add(new Pinyin("s",0,1));

		 pinyins.add(new Pinyin("mang",16750,4));

		 pinyins.add(new Pinyin("ci",258,2));

		 pinyins.add(new Pinyin("huang",198750,5));

		 pinyins.add(new Pinyin("tong",8350,4));

		 pinyins.add(new Pinyin("ca",266,2));

		 pinyins.add(new Pinyin("pou",1226,3));

		 pinyins.add(new Pinyin("ce",262,2));

		 pinyins.add(new Pinyin("gong",21350,4));

		 pinyins.add(new Pinyin("cu",246,2));

		 // 'lv' writes its vowel as 'v'. The key table files it under 'JT' next to 'lu', 'ku' and
		 // 'ju', because v lies in the tuv group that T stands for.
		 pinyins.add(new Pinyin("lv",155,2));

		 pinyins.add(new Pinyin("dun",2373,3));

		 pinyins.add(new Pinyin("duo",2372,3));

		 pinyins.add(new Pinyin("ting",8950,4));

		 pinyins.add(new Pinyin("ai",278,2));

		 pinyins.add(new Pinyin("yao",472,3));

		 pinyins.add(new Pinyin("jiu",1886,3));

		 pinyins.add(new Pinyin("pi",128,2));

		 pinyins.add(new Pinyin("po",122,2));

		 pinyins.add(new Pinyin("suan",8873,4));

		 pinyins.add(new Pinyin("chua",25986,4));

		 pinyins.add(new Pinyin("chun",25973,4));

		 pinyins.add(new Pinyin("qia",1206,3));

		 pinyins.add(new Pinyin("chui",25978,4));

		 pinyins.add(new Pinyin("gao",2272,3));

		 pinyins.add(new Pinyin("gan",2273,3));

		 pinyins.add(new Pinyin("ao",272,2));

		 pinyins.add(new Pinyin("gai",2278,3));

		 pinyins.add(new Pinyin("xiong",49350,5));

		 pinyins.add(new Pinyin("tang",9750,4));

		 pinyins.add(new Pinyin("n",0,1));

		 pinyins.add(new Pinyin("pian",13073,4));

		 pinyins.add(new Pinyin("piao",13072,4));

		 pinyins.add(new Pinyin("cang",26750,4));

		 pinyins.add(new Pinyin("heng",21350,4));

		 pinyins.add(new Pinyin("xian",5073,4));

		 pinyins.add(new Pinyin("xiao",5072,4));

		 pinyins.add(new Pinyin("bian",27073,4));

		 pinyins.add(new Pinyin("biao",27072,4));

		 pinyins.add(new Pinyin("zhua",2986,4));

		 pinyins.add(new Pinyin("duan",23873,4));

		 pinyins.add(new Pinyin("cong",25350,4));

		 pinyins.add(new Pinyin("zhui",2978,4));

		 pinyins.add(new Pinyin("zhuo",2972,4));

		 pinyins.add(new Pinyin("zhun",2973,4));

		 pinyins.add(new Pinyin("hong",20350,4));

		 pinyins.add(new Pinyin("shuang",998750,6));

		 pinyins.add(new Pinyin("juan",17873,4));

		 pinyins.add(new Pinyin("ya",46,2));

		 pinyins.add(new Pinyin("pai",1378,3));

		 pinyins.add(new Pinyin("shai",10178,4));

		 pinyins.add(new Pinyin("shan",10173,4));

		 pinyins.add(new Pinyin("shao",10172,4));

		 pinyins.add(new Pinyin("pan",1373,3));

		 pinyins.add(new Pinyin("pao",1372,3));

		 pinyins.add(new Pinyin("nin",1493,3));

		 pinyins.add(new Pinyin("hang",21750,4));

		 pinyins.add(new Pinyin("nie",1502,3));

		 pinyins.add(new Pinyin("zhuai",29878,5));

		 pinyins.add(new Pinyin("zhuan",29873,5));

		 pinyins.add(new Pinyin("yuan",2873,4));

		 pinyins.add(new Pinyin("niu",1486,3));

		 pinyins.add(new Pinyin("i",0,1));

		 pinyins.add(new Pinyin("yan",473,3));

		 pinyins.add(new Pinyin("zhong",30350,5));

		 pinyins.add(new Pinyin("y",0,1));

		 pinyins.add(new Pinyin("qi",118,2));

		 pinyins.add(new Pinyin("lin",1693,3));

		 pinyins.add(new Pinyin("guang",208750,5));

		 pinyins.add(new Pinyin("nao",1572,3));

		 pinyins.add(new Pinyin("hai",2178,3));

		 pinyins.add(new Pinyin("han",2173,3));

		 pinyins.add(new Pinyin("hao",2172,3));

		 pinyins.add(new Pinyin("wei",638,3));

		 pinyins.add(new Pinyin("wen",633,3));

		 pinyins.add(new Pinyin("ruan",9873,4));

		 pinyins.add(new Pinyin("cuo",2472,3));

		 pinyins.add(new Pinyin("cun",2473,3));

		 pinyins.add(new Pinyin("cui",2478,3));

		 pinyins.add(new Pinyin("bin",2693,3));

		 pinyins.add(new Pinyin("bie",2702,3));

		 pinyins.add(new Pinyin("mou",1526,3));

		 pinyins.add(new Pinyin("d",0,1));

		 pinyins.add(new Pinyin("t",0,1));

		 pinyins.add(new Pinyin("shen",10133,4));

		 pinyins.add(new Pinyin("shei",10138,4));

		 pinyins.add(new Pinyin("fou",2226,3));

		 pinyins.add(new Pinyin("xing",4950,4));

		 pinyins.add(new Pinyin("qiang",120750,5));

		 pinyins.add(new Pinyin("pen",1333,3));

		 pinyins.add(new Pinyin("pei",1338,3));

		 pinyins.add(new Pinyin("rui",978,3));

		 pinyins.add(new Pinyin("run",973,3));

		 pinyins.add(new Pinyin("ba",276,2));

		 pinyins.add(new Pinyin("sheng",101350,5));

		 pinyins.add(new Pinyin("dui",2378,3));

		 pinyins.add(new Pinyin("bo",262,2));

		 pinyins.add(new Pinyin("bi",268,2));

		 pinyins.add(new Pinyin("bu",256,2));

		 pinyins.add(new Pinyin("chuan",259873,5));

		 pinyins.add(new Pinyin("qing",11950,4));

		 pinyins.add(new Pinyin("chuai",259878,5));

		 pinyins.add(new Pinyin("pu",116,2));

		 // Bare vowels and vowel-initial syllables both live in this list. 'o' here is a
		 // bare-letter row with 0 and 1, while 'ou' just below is a two-letter syllable with a
		 // nonzero middle value.
		 pinyins.add(new Pinyin("o",0,1));

		 pinyins.add(new Pinyin("chou",26026,4));

		 pinyins.add(new Pinyin("ou",126,2));

		 pinyins.add(new Pinyin("zui",178,3));

		 pinyins.add(new Pinyin("luan",15873,4));

		 pinyins.add(new Pinyin("zuo",172,3));

		 pinyins.add(new Pinyin("jian",19073,4));

		 pinyins.add(new Pinyin("jiao",19072,4));

		 pinyins.add(new Pinyin("sou",926,3));

		 pinyins.add(new Pinyin("wan",673,3));

		 pinyins.add(new Pinyin("jing",18950,4));

		 pinyins.add(new Pinyin("qiong",119350,5));

		 pinyins.add(new Pinyin("wai",678,3));

		 pinyins.add(new Pinyin("long",16350,4));

		 pinyins.add(new Pinyin("pa",136,2));

		 pinyins.add(new Pinyin("liang",170750,5));

		 pinyins.add(new Pinyin("lou",1626,3));

		 pinyins.add(new Pinyin("huan",19873,4));

		 pinyins.add(new Pinyin("hen",2133,3));

		 pinyins.add(new Pinyin("hei",2138,3));

		 pinyins.add(new Pinyin("huai",19878,4));

		 pinyins.add(new Pinyin("jue",1782,3));

		 pinyins.add(new Pinyin("shang",101750,5));

		 pinyins.add(new Pinyin("jun",1773,3));

		 pinyins.add(new Pinyin("hu",196,2));

		 pinyins.add(new Pinyin("ling",16950,4));

		 pinyins.add(new Pinyin("ha",216,2));

		 pinyins.add(new Pinyin("he",212,2));

		 pinyins.add(new Pinyin("zhu",296,3));

		 pinyins.add(new Pinyin("j",0,1));

		 pinyins.add(new Pinyin("ceng",26350,4));

		 pinyins.add(new Pinyin("zha",316,3));

		 pinyins.add(new Pinyin("zhe",312,3));

		 pinyins.add(new Pinyin("zhi",308,3));

		 pinyins.add(new Pinyin("z",0,1));

		 pinyins.add(new Pinyin("qin",1193,3));

		 pinyins.add(new Pinyin("pin",1293,3));

		 pinyins.add(new Pinyin("qie",1202,3));

		 pinyins.add(new Pinyin("chai",26178,4));

		 pinyins.add(new Pinyin("chan",26173,4));

		 pinyins.add(new Pinyin("chao",26172,4));

		 pinyins.add(new Pinyin("zeng",3350,4));

		 pinyins.add(new Pinyin("an",273,2));

		 pinyins.add(new Pinyin("qiu",1186,3));

		 pinyins.add(new Pinyin("ni",148,2));

		 pinyins.add(new Pinyin("na",156,2));

		 pinyins.add(new Pinyin("zang",3750,4));

		 pinyins.add(new Pinyin("nai",1578,3));

		 pinyins.add(new Pinyin("nan",1573,3));

		 pinyins.add(new Pinyin("ne",152,2));

		 pinyins.add(new Pinyin("chuo",25972,4));

		 pinyins.add(new Pinyin("tie",902,3));

		 pinyins.add(new Pinyin("you",326,3));

		 pinyins.add(new Pinyin("er",229,2));

		 pinyins.add(new Pinyin("nu",136,2));

		 pinyins.add(new Pinyin("nv",135,2));

		 pinyins.add(new Pinyin("zheng",31350,5));

		 pinyins.add(new Pinyin("leng",17350,4));

		 pinyins.add(new Pinyin("zun",173,3));

		 pinyins.add(new Pinyin("zhou",3026,4));

		 pinyins.add(new Pinyin("lang",17750,4));

		 pinyins.add(new Pinyin("e",0,1));

		 // Last Pinyin row; the key rows start right after it. Nothing in this block checks that
		 // the syllables named in the key rows also occur in this list, so the two lists agree
		 // only as far as the literals do.
		 pinyins.add(new Pinyin("u",0,1));

		 // Each key row takes the key string, the syllable and a number that, in the groups shown,
		 // is the same for every syllable sharing that key. Tracing 'zi': z is in the wxyz group,
		 // giving W, and i is in ghi, giving G, so the key is 'WG'. 'yi' and 'xi' map the same
		 // way.
		 t9Entries.add(new T9("WG","zi",	484079));

		 t9Entries.add(new T9("WG","yi",	484079));

		 t9Entries.add(new T9("WG","xi",	484079));

		 // Tracing 'bing': b goes to A, i to G, n to M and g to G, giving 'AGMG'. Each letter
		 // becomes exactly one key letter, so this key has the same length as the syllable.
		 t9Entries.add(new T9("AGMG","bing",	100508));

		 // 'AGM' is a prefix of 'AGMG' above, but it is a separate row with its own number (4484
		 // against 100508). A key matches only the whole syllables stored for it, not the longer
		 // ones it begins.
		 t9Entries.add(new T9("AGM","bin",	4484));

		 t9Entries.add(new T9("WD","ze",	491659));

		 t9Entries.add(new T9("WD","ye",	491659));

		 // The initials g and h share the ghi key, so 'ga' and 'ha' both land on 'GA' and carry
		 // one shared number, 65258.
		 t9Entries.add(new T9("GA","ga",	65258));

		 t9Entries.add(new T9("GA","ha",	65258));

		 t9Entries.add(new T9("WA","za",	154991));

		 t9Entries.add(new T9("WA","wa",	154991));

		 t9Entries.add(new T9("WA","ya",	154991));

		 t9Entries.add(new T9("WDG","zei",	286765));

		 t9Entries.add(new T9("WDG","wei",	286765));

		 // 'chi' maps c to A, h to G and i to G, giving 'AGG'. That key has only this one row in
		 // the table.
		 t9Entries.add(new T9("AGG","chi",	78944));

		 // 'yo' and 'wo' both start on the wxyz key and end on the mno key. Their shared number,
		 // 1209760, is among the largest in the table.
		 t9Entries.add(new T9("WM","yo",	1209760));

		 t9Entries.add(new T9("WM","wo",	1209760));

		 t9Entries.add(new T9("AGD","che",	80519));

		 t9Entries.add(new T9("AGD","bie",	80519));

		 t9Entries.add(new T9("WDM","zen",	77226));

		 t9Entries.add(new T9("WDM","wen",	77226));

		 t9Entries.add(new T9("AGA","cha",	41390));

		 // The letters of 'uan' stay separate on the keypad: u goes to T, a to A and n to M. So
		 // 'guan' and 'huan' both become 'GTAM'.
		 t9Entries.add(new T9("GTAM","guan",	91526));

		 t9Entries.add(new T9("GTAM","huan",	91526));

		 t9Entries.add(new T9("JM","lo",	27403));

		 t9Entries.add(new T9("WT","zu",	502167));

		 t9Entries.add(new T9("WT","yu",	502167));

		 t9Entries.add(new T9("WT","xu",	502167));

		 t9Entries.add(new T9("WT","wu",	502167));

		 t9Entries.add(new T9("JTAM","kuan",	31510));

		 t9Entries.add(new T9("JTAM","juan",	31510));

		 // 'luan' joins 'kuan' and 'juan' because j, k and l all sit on the jkl key, as the
		 // bare-letter 'J' rows further down show.
		 t9Entries.add(new T9("JTAM","luan",	31510));

		 t9Entries.add(new T9("AMG","ang",	1537));

		 t9Entries.add(new T9("PAG","sai",	44254));

		 t9Entries.add(new T9("PAG","pai",	44254));

		 // 'le' and 'ke' share 'JD' and the number 1613940, the second highest in the table after
		 // the single 'de' row.
		 t9Entries.add(new T9("JD","le",	1613940));

		 t9Entries.add(new T9("JD","ke",	1613940));

		 t9Entries.add(new T9("AGTAG","chuai",	873));

		 t9Entries.add(new T9("AGT","chu",	88356));

		 t9Entries.add(new T9("JA","la",	163772));

		 t9Entries.add(new T9("JA","ka",	163772));

		 t9Entries.add(new T9("JTAG","kuai",	64956));

		 t9Entries.add(new T9("GTAG","guai",	46106));

		 t9Entries.add(new T9("GTAG","huai",	46106));

		 t9Entries.add(new T9("TTAM","tuan",	7236));

		 // Five keys for five letters: z to W, h to G, e to D, n to M, g to G. The zh initial
		 // takes two keys, W then G, so zh- syllables share keys with xi- syllables elsewhere,
		 // such as 'zhang' and 'xiang' under 'WGAMG'.
		 t9Entries.add(new T9("WGDMG","zheng",	50154));

		 t9Entries.add(new T9("GAM","gao",	645447));

		 t9Entries.add(new T9("GAM","gan",	645447));

		 t9Entries.add(new T9("GAM","han",	645447));

		 t9Entries.add(new T9("GAM","hao",	645447));

		 t9Entries.add(new T9("MDMG","neng",	182259));

		 t9Entries.add(new T9("MDMG","meng",	182259));

		 t9Entries.add(new T9("JT","lu",	131533));

		 t9Entries.add(new T9("JT","ku",	131533));

		 t9Entries.add(new T9("JT","ju",	131533));

		 t9Entries.add(new T9("JT","lv",	131533));

		 t9Entries.add(new T9("TAG","tai",	91265));

		 t9Entries.add(new T9("WTD","xue",	148478));

		 t9Entries.add(new T9("WTD","yue",	148478));

		 t9Entries.add(new T9("WTG","zui",	75648));

		 t9Entries.add(new T9("TAM","tan",	45340));

		 t9Entries.add(new T9("TAM","tao",	45340));

		 t9Entries.add(new T9("WTAM","zuan",	111642));

		 t9Entries.add(new T9("WTAM","xuan",	111642));

		 t9Entries.add(new T9("WTAM","yuan",	111642));

		 // Key numbers range from 0, used by most bare-letter keys, up to 4946330 for 'de'. This
		 // row's 2 is the smallest nonzero one, and every number is a plain int literal.
		 t9Entries.add(new T9("AGTA","chua",	2));

		 t9Entries.add(new T9("JDMG","keng",	9190));

		 t9Entries.add(new T9("JDMG","leng",	9190));

		 t9Entries.add(new T9("WGTG","zhui",	7034));

		 t9Entries.add(new T9("WAMG","wang",	120682));

		 t9Entries.add(new T9("WAMG","yang",	120682));

		 t9Entries.add(new T9("WAMG","zang",	120682));

		 t9Entries.add(new T9("GT","gu",	67405));

		 t9Entries.add(new T9("GT","hu",	67405));

		 t9Entries.add(new T9("MGMG","ning",	46369));

		 t9Entries.add(new T9("MGMG","ming",	46369));

		 t9Entries.add(new T9("ATAM","cuan",	1011));

		 t9Entries.add(new T9("ADMG","beng",	18281));

		 t9Entries.add(new T9("ADMG","ceng",	18281));

		 t9Entries.add(new T9("WMT","zou",	875253));

		 t9Entries.add(new T9("WMT","you",	875253));

		 // Bare-letter rows for the pqrs key list each of its four letters with 0. Four letters
		 // reach P, so this group needs four rows, while keys such as G or J need three.
		 t9Entries.add(new T9("P","p",	0));

		 t9Entries.add(new T9("P","q",	0));

		 t9Entries.add(new T9("P","r",	0));

		 t9Entries.add(new T9("P","s",	0));

		 t9Entries.add(new T9("GD","ge",	1030393));

		 t9Entries.add(new T9("GD","he",	1030393));

		 // Letters within a bare-letter group are not added in alphabetical order: this group goes
		 // v, t, u, and the 'J' group goes k, l, j. List position therefore says nothing about
		 // letter order.
		 t9Entries.add(new T9("T","v",	0));

		 t9Entries.add(new T9("T","t",	0));

		 t9Entries.add(new T9("T","u",	0));

		 t9Entries.add(new T9("WGAG","zhai",	6113));

		 t9Entries.add(new T9("GDMG","geng",	59052));

		 t9Entries.add(new T9("GDMG","heng",	59052));

		 t9Entries.add(new T9("JAG","lai",	296237));

		 t9Entries.add(new T9("JAG","kai",	296237));

		 // Four syllables with different initials meet on 'WGAM'. Both zh and xi turn into W then
		 // G, and the finals 'ao' and 'an' both turn into A then M because o and n share the mno
		 // key.
		 t9Entries.add(new T9("WGAM","zhao",	415751));

		 t9Entries.add(new T9("WGAM","zhan",	415751));

		 t9Entries.add(new T9("WGAM","xian",	415751));

		 t9Entries.add(new T9("WGAM","xiao",	415751));

		 t9Entries.add(new T9("TTM","tun",	15360));

		 t9Entries.add(new T9("TTM","tuo",	15360));

		 // 's', 'h', 'u', 'i' give P, G, T, G, and this one syllable is the only row with the key
		 // 'PGTG'.
		 t9Entries.add(new T9("PGTG","shui",	93697));

		 t9Entries.add(new T9("PMMG","song",	38291));

		 t9Entries.add(new T9("PMMG","rong",	38291));

		 t9Entries.add(new T9("PDMG","seng",	22785));

		 t9Entries.add(new T9("PDMG","peng",	22785));

		 t9Entries.add(new T9("PDMG","reng",	22785));

		 t9Entries.add(new T9("JTAMG","kuang",	10189));

		 t9Entries.add(new T9("AGTAM","chuan",	37961));

		 // 'liu' and 'jiu' differ only in the initial, and l and j share a key. Both rows
		 // therefore read 'JGT' with the same number, 632952.
		 t9Entries.add(new T9("JGT","liu",	632952));

		 t9Entries.add(new T9("JGT","jiu",	632952));

		 t9Entries.add(new T9("MAG","mai",	153169));

		 t9Entries.add(new T9("MAG","nai",	153169));

		 t9Entries.add(new T9("DMMG","dong",	37723));

		 t9Entries.add(new T9("WGTM","zhuo",	11378));

		 t9Entries.add(new T9("WGTM","zhun",	11378));

		 t9Entries.add(new T9("MAM","mao",	119369));

		 t9Entries.add(new T9("MAM","man",	119369));

		 t9Entries.add(new T9("MAM","nao",	119369));

		 t9Entries.add(new T9("MAM","nan",	119369));

		 t9Entries.add(new T9("AGDMG","cheng",	70224));

		 t9Entries.add(new T9("JDM","ken",	3932));

		 t9Entries.add(new T9("AA","ca",	573630));

		 t9Entries.add(new T9("AA","ba",	573630));

		 t9Entries.add(new T9("WGDG","zhei",	2551));

		 // 'dun' and 'duo' end in n and o, which share mno, so the two collapse onto 'DTM'.
		 t9Entries.add(new T9("DTM","dun",	168668));

		 t9Entries.add(new T9("DTM","duo",	168668));

		 t9Entries.add(new T9("DMG","eng",	231));

		 t9Entries.add(new T9("JDG","lei",	43362));

		 t9Entries.add(new T9("JDG","kei",	43362));

		 t9Entries.add(new T9("DTG","dui",	293370));

		 t9Entries.add(new T9("WGDM","zhen",	88434));

		 t9Entries.add(new T9("DMT","dou",	414977));

		 t9Entries.add(new T9("DMT","fou",	414977));

		 t9Entries.add(new T9("JGAM","lian",	289495));

		 t9Entries.add(new T9("JGAM","liao",	289495));

		 t9Entries.add(new T9("JGAM","jian",	289495));

		 t9Entries.add(new T9("JGAM","jiao",	289495));

		 t9Entries.add(new T9("TMMG","tong",	48562));

		 // Five syllables share 'PTM' because s, r and q all sit on pqrs, and both o and n sit on
		 // mno. Each gets its own row with the same number, 89687.
		 t9Entries.add(new T9("PTM","ruo",	89687));

		 t9Entries.add(new T9("PTM","suo",	89687));

		 t9Entries.add(new T9("PTM","sun",	89687));

		 t9Entries.add(new T9("PTM","qun",	89687));

		 t9Entries.add(new T9("PTM","run",	89687));

		 t9Entries.add(new T9("JG","li",	396856));

		 t9Entries.add(new T9("JG","ji",	396856));

		 t9Entries.add(new T9("PT","su",	463411));

		 t9Entries.add(new T9("PT","ru",	463411));

		 t9Entries.add(new T9("PT","qu",	463411));

		 t9Entries.add(new T9("PT","pu",	463411));

		 t9Entries.add(new T9("PGMT","shou",	64526));

		 t9Entries.add(new T9("MGAM","nian",	154235));

		 t9Entries.add(new T9("MGAM","niao",	154235));

		 t9Entries.add(new T9("MGAM","miao",	154235));

		 t9Entries.add(new T9("MGAM","mian",	154235));

		 t9Entries.add(new T9("PTD","que",	49812));

		 t9Entries.add(new T9("JMT","kou",	34189));

		 t9Entries.add(new T9("JMT","lou",	34189));

		 // 'PAM' has six rows, for sao, san, ran, rao, pan and pao, which all spell P-A-M. A scan
		 // in list order meets them in this insertion order.
		 t9Entries.add(new T9("PAM","sao",	95375));

		 t9Entries.add(new T9("PAM","san",	95375));

		 t9Entries.add(new T9("PAM","ran",	95375));

		 t9Entries.add(new T9("PAM","rao",	95375));

		 t9Entries.add(new T9("PAM","pan",	95375));

		 t9Entries.add(new T9("PAM","pao",	95375));

		 t9Entries.add(new T9("PA","sa",	50117));

		 t9Entries.add(new T9("PA","pa",	50117));

		 t9Entries.add(new T9("PG","si",	306801));

		 t9Entries.add(new T9("PG","ri",	306801));

		 t9Entries.add(new T9("PG","pi",	306801));

		 t9Entries.add(new T9("PG","qi",	306801));

		 t9Entries.add(new T9("PD","se",	23642));

		 t9Entries.add(new T9("PD","re",	23642));

		 // At six keys, 'zhuang' has one of the longest key strings: z to W, h to G, u to T, a to
		 // A, n to M, g to G.
		 t9Entries.add(new T9("WGTAMG","zhuang",	32931));

		 t9Entries.add(new T9("PGMG","ping",	108883));

		 t9Entries.add(new T9("PGMG","qing",	108883));

		 t9Entries.add(new T9("TTG","tui",	17350));

		 t9Entries.add(new T9("AMT","cou",	1892));

		 t9Entries.add(new T9("PM","po",	12595));

		 // 'xie' and 'zhe' share 'WGD': x and z both go to W, and i and h both go to G.
		 t9Entries.add(new T9("WGD","xie",	386813));

		 t9Entries.add(new T9("WGD","zhe",	386813));

		 t9Entries.add(new T9("WGG","zhi",	176907));

		 t9Entries.add(new T9("WGA","xia",	186777));

		 t9Entries.add(new T9("WGA","zha",	186777));

		 t9Entries.add(new T9("JGM","jin",	107962));

		 t9Entries.add(new T9("JGM","lin",	107962));

		 t9Entries.add(new T9("G","g",	0));

		 t9Entries.add(new T9("G","h",	0));

		 t9Entries.add(new T9("G","i",	0));

		 t9Entries.add(new T9("DGMG","ding",	38766));

		 t9Entries.add(new T9("WGM","yin",	164811));

		 t9Entries.add(new T9("WGM","xin",	164811));

		 t9Entries.add(new T9("JGA","lia",	136708));

		 t9Entries.add(new T9("JGA","jia",	136708));

		 t9Entries.add(new T9("TGMG","ting",	66023));

		 t9Entries.add(new T9("JGD","lie",	83194));

		 t9Entries.add(new T9("JGD","jie",	83194));

		 t9Entries.add(new T9("JTM","kuo",	65958));

		 t9Entries.add(new T9("JTM","kun",	65958));

		 t9Entries.add(new T9("JTM","lun",	65958));

		 t9Entries.add(new T9("JTM","luo",	65958));

		 t9Entries.add(new T9("JTM","jun",	65958));

		 t9Entries.add(new T9("WGT","xiu",	99481));

		 t9Entries.add(new T9("WGT","zhu",	99481));

		 t9Entries.add(new T9("AGTM","chun",	13342));

		 t9Entries.add(new T9("AGTM","chuo",	13342));

		 t9Entries.add(new T9("JMMG","kong",	30831));

		 t9Entries.add(new T9("JMMG","long",	30831));

		 t9Entries.add(new T9("DDM","den",	43977));

		 t9Entries.add(new T9("DDM","fen",	43977));

		 t9Entries.add(new T9("JTD","lue",	11432));

		 t9Entries.add(new T9("JTD","jue",	11432));

		 t9Entries.add(new T9("JTG","kui",	7884));

		 t9Entries.add(new T9("JTA","kua",	4457));

		 t9Entries.add(new T9("JGMMG","jiong",	3800));

		 // 'me' and 'ne' put their initials on the mno key and e on def. Unlike the bare-letter
		 // 'M' rows, this key is two letters long, so it matches only two-letter syllables.
		 t9Entries.add(new T9("MD","me",	352967));

		 t9Entries.add(new T9("MD","ne",	352967));

		 // 'mi' and 'ni' share 'MG' and 1017721, another of the few seven-digit numbers in the
		 // table.
		 t9Entries.add(new T9("MG","mi",	1017721));

		 t9Entries.add(new T9("MG","ni",	1017721));

		 t9Entries.add(new T9("MA","ma",	677715));

		 t9Entries.add(new T9("MA","na",	677715));

		 t9Entries.add(new T9("MGD","mie",	20243));

		 t9Entries.add(new T9("MGD","nie",	20243));

		 t9Entries.add(new T9("MM","mo",	26161));

		 t9Entries.add(new T9("WMMG","zong",	209979));

		 t9Entries.add(new T9("WMMG","yong",	209979));

		 t9Entries.add(new T9("MGM","min",	53584));

		 t9Entries.add(new T9("MGM","nin",	53584));

		 t9Entries.add(new T9("PGTAMG","shuang",	21079));

		 // Four spellings reach 'MT': m, n and o all go to M, while u and v both go to T. So 'mu',
		 // 'ou', 'nu' and 'nv' cannot be told apart by key alone.
		 t9Entries.add(new T9("MT","mu",	75675));

		 t9Entries.add(new T9("MT","ou",	75675));

		 t9Entries.add(new T9("MT","nu",	75675));

		 t9Entries.add(new T9("MT","nv",	75675));

		 t9Entries.add(new T9("DGAM","dian",	192011));

		 t9Entries.add(new T9("DGAM","diao",	192011));

		 // 'fiao' lands on 'DGAM' because f and d share the def key, so it carries the same number
		 // as 'dian' and 'diao'.
		 t9Entries.add(new T9("DGAM","fiao",	192011));

		 t9Entries.add(new T9("AT","cu",	627523));

		 t9Entries.add(new T9("AT","bu",	627523));

		 t9Entries.add(new T9("ATG","cui",	6697));

		 t9Entries.add(new T9("TMT","tou",	32502));

		 // The wxyz key's bare-letter rows use 0 as their number, as do those for P, T, G and J.
		 // The D, A and M groups carry nonzero numbers.
		 t9Entries.add(new T9("W","w",	0));

		 t9Entries.add(new T9("W","x",	0));

		 t9Entries.add(new T9("W","y",	0));

		 t9Entries.add(new T9("W","z",	0));

		 t9Entries.add(new T9("WGMMG","xiong",	290184));

		 t9Entries.add(new T9("WGMMG","zhong",	290184));

		 t9Entries.add(new T9("ATM","cuo",	44476));

		 t9Entries.add(new T9("ATM","cun",	44476));

		 t9Entries.add(new T9("PTAM","quan",	81042));

		 t9Entries.add(new T9("PTAM","suan",	81042));

		 t9Entries.add(new T9("PTAM","ruan",	81042));

		 t9Entries.add(new T9("GAMG","gang",	48741));

		 t9Entries.add(new T9("GAMG","hang",	48741));

		 t9Entries.add(new T9("AGTAMG","chuang",	9782));

		 // 'shua' is alone on 'PGTA'. Its longer relatives 'shuan', 'shuai' and 'shuang' each have
		 // their own rows, with longer keys and different numbers.
		 t9Entries.add(new T9("PGTA","shua",	19677));

		 t9Entries.add(new T9("PGTM","shun",	344346));

		 t9Entries.add(new T9("PGTM","shuo",	344346));

		 t9Entries.add(new T9("PGMMG","qiong",	5500));

		 t9Entries.add(new T9("PMT","rou",	13101));

		 t9Entries.add(new T9("PMT","pou",	13101));

		 t9Entries.add(new T9("PMT","sou",	13101));

		 t9Entries.add(new T9("AAMG","bang",	46800));

		 t9Entries.add(new T9("AAMG","cang",	46800));

		 t9Entries.add(new T9("DGA","dia",	1341));

		 t9Entries.add(new T9("AGAG","chai",	4087));

		 // 'die' spells D-G-D and is the only syllable with that key here, so its number, 14359,
		 // is not shared.
		 t9Entries.add(new T9("DGD","die",	14359));

		 t9Entries.add(new T9("MDM","men",	87151));

		 t9Entries.add(new T9("MDM","nen",	87151));

		 t9Entries.add(new T9("DDG","fei",	63640));

		 t9Entries.add(new T9("DDG","dei",	63640));

		 t9Entries.add(new T9("TDMG","teng",	6968));

		 t9Entries.add(new T9("MDG","nei",	388494));

		 t9Entries.add(new T9("MDG","mei",	388494));

		 t9Entries.add(new T9("AGAM","bian",	111026));

		 t9Entries.add(new T9("AGAM","biao",	111026));

		 t9Entries.add(new T9("AGAM","chan",	111026));

		 t9Entries.add(new T9("AGAM","chao",	111026));

		 t9Entries.add(new T9("PGDMG","sheng",	59418));

		 t9Entries.add(new T9("DGT","diu",	5654));

		 t9Entries.add(new T9("DAMG","dang",	120530));

		 t9Entries.add(new T9("DAMG","fang",	120530));

		 t9Entries.add(new T9("GTA","gua",	128976));

		 t9Entries.add(new T9("GTA","hua",	128976));

		 // Five syllables share 'WAM', and z, y and w all reach W. Final 'o' and 'n' are both on
		 // mno, so 'zan', 'zao', 'yao', 'yan' and 'wan' form one group.
		 t9Entries.add(new T9("WAM","zan",	658316));

		 t9Entries.add(new T9("WAM","zao",	658316));

		 t9Entries.add(new T9("WAM","yao",	658316));

		 t9Entries.add(new T9("WAM","yan",	658316));

		 t9Entries.add(new T9("WAM","wan",	658316));

		 t9Entries.add(new T9("GTG","gui",	287717));

		 t9Entries.add(new T9("GTG","hui",	287717));

		 // 'zai' and 'wai' share 'WAG' and 1124161; among two- and three-key strings only 'WM',
		 // 'JD', 'DD' and 'PGG' carry larger numbers.
		 t9Entries.add(new T9("WAG","zai",	1124161));

		 t9Entries.add(new T9("WAG","wai",	1124161));

		 t9Entries.add(new T9("WGAMG","zhang",	343393));

		 t9Entries.add(new T9("WGAMG","xiang",	343393));

		 // The jkl group is added in the order k, l, j, all with 0, so the three letters are
		 // neither alphabetical nor in keypad order here.
		 t9Entries.add(new T9("J","k",	0));

		 t9Entries.add(new T9("J","l",	0));

		 t9Entries.add(new T9("J","j",	0));

		 t9Entries.add(new T9("GMMG","gong",	59936));

		 t9Entries.add(new T9("GMMG","hong",	59936));

		 t9Entries.add(new T9("GTM","guo",	266589));

		 t9Entries.add(new T9("GTM","gun",	266589));

		 t9Entries.add(new T9("GTM","hun",	266589));

		 t9Entries.add(new T9("GTM","huo",	266589));

		 t9Entries.add(new T9("AGTG","chui",	7041));

		 t9Entries.add(new T9("AGMT","chou",	15425));

		 t9Entries.add(new T9("ADG","bei",	171338));

		 t9Entries.add(new T9("PDM","ren",	272291));

		 t9Entries.add(new T9("PDM","sen",	272291));

		 t9Entries.add(new T9("PDM","pen",	272291));

		 t9Entries.add(new T9("PDG","pei",	21641));

		 t9Entries.add(new T9("TGAM","tian",	89294));

		 t9Entries.add(new T9("TGAM","tiao",	89294));

		 t9Entries.add(new T9("MMMG","nong",	30528));

		 t9Entries.add(new T9("ADM","cen",	32979));

		 t9Entries.add(new T9("ADM","ben",	32979));

		 t9Entries.add(new T9("GMT","hou",	179075));

		 t9Entries.add(new T9("GMT","gou",	179075));

		 t9Entries.add(new T9("PGDG","shei",	11979));

		 t9Entries.add(new T9("PGAMG","qiang",	337105));

		 t9Entries.add(new T9("PGAMG","shang",	337105));

		 t9Entries.add(new T9("WGMG","ying",	145821));

		 t9Entries.add(new T9("WGMG","xing",	145821));

		 t9Entries.add(new T9("JGAMG","jiang",	210514));

		 t9Entries.add(new T9("JGAMG","liang",	210514));

		 t9Entries.add(new T9("MMT","nou",	14349));

		 t9Entries.add(new T9("MMT","mou",	14349));

		 t9Entries.add(new T9("PGDM","shen",	39185));

		 t9Entries.add(new T9("TDG","tei",	425));

		 t9Entries.add(new T9("TAMG","tang",	22001));

		 t9Entries.add(new T9("WTM","yun",	265610));

		 t9Entries.add(new T9("WTM","xun",	265610));

		 t9Entries.add(new T9("WTM","zuo",	265610));

		 t9Entries.add(new T9("WTM","zun",	265610));

		 t9Entries.add(new T9("WGMT","zhou",	26844));

		 t9Entries.add(new T9("GDG","gei",	209099));

		 t9Entries.add(new T9("GDG","hei",	209099));

		 t9Entries.add(new T9("GDM","gen",	250376));

		 t9Entries.add(new T9("GDM","hen",	250376));

		 t9Entries.add(new T9("MAMG","nang",	32230));

		 t9Entries.add(new T9("MAMG","mang",	32230));

		 t9Entries.add(new T9("AAG","cai",	123325));

		 t9Entries.add(new T9("AAG","bai",	123325));

		 // 'en' and 'fo' collide on 'DM': e and f share def, and n and o share mno. A
		 // vowel-initial syllable and a consonant-initial one thus share a key and a number.
		 t9Entries.add(new T9("DM","en",	199739));

		 t9Entries.add(new T9("DM","fo",	199739));

		 t9Entries.add(new T9("AAM","cao",	161555));

		 t9Entries.add(new T9("AAM","can",	161555));

		 t9Entries.add(new T9("AAM","ban",	161555));

		 t9Entries.add(new T9("AAM","bao",	161555));

		 t9Entries.add(new T9("DG","ei",	179015));

		 t9Entries.add(new T9("DG","di",	179015));

		 // 'de' is the only syllable on 'DD' and has the largest number in the table, 4946330.
		 t9Entries.add(new T9("DD","de",	4946330));

		 t9Entries.add(new T9("DA","fa",	332385));

		 t9Entries.add(new T9("DA","da",	332385));

		 t9Entries.add(new T9("JGMG","jing",	87414));

		 t9Entries.add(new T9("JGMG","ling",	87414));

		 t9Entries.add(new T9("DTAM","duan",	22205));

		 t9Entries.add(new T9("WGTA","zhua",	8986));

		 t9Entries.add(new T9("PAMG","pang",	108780));

		 t9Entries.add(new T9("PAMG","sang",	108780));

		 t9Entries.add(new T9("PAMG","rang",	108780));

		 t9Entries.add(new T9("DT","fu",	112700));

		 t9Entries.add(new T9("DT","du",	112700));

		 // 'er' maps e to D and r to P, which makes it the only two-letter key here that ends in
		 // P.
		 t9Entries.add(new T9("DP","er",	177171));

		 // The def group's bare-letter rows carry 59674 rather than 0, and the abc and mno groups
		 // also carry nonzero numbers. The P, T, G, W and J groups use 0.
		 t9Entries.add(new T9("D","f",	59674));

		 t9Entries.add(new T9("D","d",	59674));

		 t9Entries.add(new T9("D","e",	59674));

		 // 'shi' turns s, h and i into P, G and G. It alone holds 'PGG', with 1480715, the third
		 // largest number in the table.
		 t9Entries.add(new T9("PGG","shi",	1480715));

		 t9Entries.add(new T9("PGD","pie",	40383));

		 t9Entries.add(new T9("PGD","she",	40383));

		 t9Entries.add(new T9("PGD","qie",	40383));

		 t9Entries.add(new T9("DAG","dai",	64723));

		 // Six syllables share 'PGAM'. q, p and s all reach P, h and i both reach G, and the
		 // finals 'ao' and 'an' give A-M, so 'qiao', 'piao' and 'shao' are one key sequence.
		 t9Entries.add(new T9("PGAM","qiao",	245936));

		 t9Entries.add(new T9("PGAM","qian",	245936));

		 t9Entries.add(new T9("PGAM","pian",	245936));

		 t9Entries.add(new T9("PGAM","piao",	245936));

		 t9Entries.add(new T9("PGAM","shan",	245936));

		 t9Entries.add(new T9("PGAM","shao",	245936));

		 t9Entries.add(new T9("PGA","sha",	79194));

		 t9Entries.add(new T9("PGA","qia",	79194));

		 t9Entries.add(new T9("DAM","fan",	528232));

		 t9Entries.add(new T9("DAM","dan",	528232));

		 t9Entries.add(new T9("DAM","dao",	528232));

		 t9Entries.add(new T9("TT","tu",	35310));

		 t9Entries.add(new T9("PGM","qin",	27571));

		 t9Entries.add(new T9("PGM","pin",	27571));

		 t9Entries.add(new T9("AM","ao",	98075));

		 t9Entries.add(new T9("AM","bo",	98075));

		 t9Entries.add(new T9("AM","an",	98075));

		 t9Entries.add(new T9("WGTAM","zhuan",	32280));

		 t9Entries.add(new T9("PGAG","shai",	3426));

		 t9Entries.add(new T9("PGT","shu",	88502));

		 t9Entries.add(new T9("PGT","qiu",	88502));

		 t9Entries.add(new T9("TGD","tie",	21798));

		 t9Entries.add(new T9("GAG","gai",	381153));

		 t9Entries.add(new T9("GAG","hai",	381153));

		 t9Entries.add(new T9("TG","ti",	27618));

		 t9Entries.add(new T9("TD","te",	9732));

		 t9Entries.add(new T9("AGAMG","chang",	46143));

		 t9Entries.add(new T9("TA","ta",	612589));

		 // 'a', 'b' and 'c' each get a row under 'A', all with 103106. 'a' also has a bare-letter
		 // row in the Pinyin table, with 0 and 1.
		 t9Entries.add(new T9("A","a",	103106));

		 t9Entries.add(new T9("A","b",	103106));

		 t9Entries.add(new T9("A","c",	103106));

		 t9Entries.add(new T9("MTAM","nuan",	1477));

		 t9Entries.add(new T9("AD","ce",	7686));

		 t9Entries.add(new T9("AG","ci",	228387));

		 t9Entries.add(new T9("AG","ai",	228387));

		 t9Entries.add(new T9("AG","bi",	228387));

		 t9Entries.add(new T9("MGAMG","niang",	3446));

		 t9Entries.add(new T9("MGT","miu",	17191));

		 t9Entries.add(new T9("MGT","niu",	17191));

		 // The mno group's bare-letter rows carry 57964. 'o' reaches M here, which is also why
		 // 'ou' and 'bo' sit on keys containing M.
		 t9Entries.add(new T9("M","m",	57964));

		 t9Entries.add(new T9("M","n",	57964));

		 t9Entries.add(new T9("M","o",	57964));

		 t9Entries.add(new T9("GTAMG","huang",	41376));

		 t9Entries.add(new T9("GTAMG","guang",	41376));

		 t9Entries.add(new T9("JAMG","kang",	18795));

		 t9Entries.add(new T9("JAMG","lang",	18795));

		 t9Entries.add(new T9("MTM","nuo",	3406));

		 t9Entries.add(new T9("MTD","nue",	803));

		 t9Entries.add(new T9("AGDM","chen",	23258));

		 // 'chong' maps c to A, h to G, o to M, n to M and g to G. The two M keys in a row come
		 // from 'on', which shares one key.
		 t9Entries.add(new T9("AGMMG","chong",	19810));

		 t9Entries.add(new T9("WDMG","weng",	10498));

		 t9Entries.add(new T9("WDMG","zeng",	10498));

		 t9Entries.add(new T9("WGTAG","zhuai",	1156));

		 t9Entries.add(new T9("PTG","sui",	29169));

		 t9Entries.add(new T9("PTG","rui",	29169));

		 t9Entries.add(new T9("JAM","lan",	371685));

		 t9Entries.add(new T9("JAM","lao",	371685));

		 t9Entries.add(new T9("JAM","kao",	371685));

		 t9Entries.add(new T9("JAM","kan",	371685));

		 t9Entries.add(new T9("PGTAG","shuai",	10786));

		 t9Entries.add(new T9("AMMG","cong",	129785));

		 t9Entries.add(new T9("DDMG","deng",	232370));

		 t9Entries.add(new T9("DDMG","feng",	232370));

		 // Last key row. When the static block ends here both lists hold their full contents, and
		 // any later change comes only from code that modifies the public lists directly.
		 t9Entries.add(new T9("PGTAM","shuan",	1062));

	}
}
