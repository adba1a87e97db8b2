/*
 * Stand-in for the Rime input engine (librime behind JNI), which is not in the tree. It keeps the
 * static API the keyboard calls and does the pinyin work in Java: readings come from pinyin4j
 * (read backwards into syllable -> characters), ranked by a small list of common characters and
 * words kept here. Schema qualator_26key takes letters; qualator_9key takes digits 2-9 (kept as
 * the key letters A D G J M P T W of PinyinT9Table) and chosen lower-case pinyin. Schema stroke
 * takes the strokes h s p n z (horizontal, vertical, left-falling, dot, turning) and ? (any one
 * stroke) and offers the characters whose stroke order starts so, read as the engine does from stroke.dict.yaml in its
 * shared data directory. A patched speller/algebra (fuzzy pinyin) changes how a schema's syllables
 * may be spelled: derive and abbrev add a spelling, xform replaces it, erase drops it; patches are
 * kept for the process, not written to a custom yaml.
 */
package com.jalnelix.android.lib.ime;

import com.jalnelix.android.lib.candidate.Candidate;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Rime {

    public static class RimeTraits {
        public String shared_data_dir;
        public String user_data_dir;
        public String app_name;
    }

    public interface OnMessageListener {
        void onMessage(String type, String value);
    }

    public static class RimeCandidate implements Candidate {
        public String text;
        public String comment;
        int index;
        int length;

        RimeCandidate(String text, String comment, int index, int length) {
            this.text = text;
            this.comment = comment;
            this.index = index;
            this.length = length;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public boolean isCorrect() {
            return false;
        }

        @Override
        public boolean isPrefixAssociation() {
            return false;
        }

        @Override
        public boolean isHandWrite() {
            return false;
        }

        @Override
        public boolean isKeyboardWrite() {
            return false;
        }

        @Override
        public String getContent() {
            return text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** Most common characters, most frequent first; ranks the readings pinyin4j gives. */
    private static final String COMMON = "的一是不了人我在有他这中大来上国个到说们为子和你地出道也时年得就那要下以生会自着去之过家学对可她里后小么心多天而能好都然没日于起还发成事只作当想看文无开手十用主行方又如前所本见经头面公同三已老从动两长知民样现分将外但身些与高意进把法此实回二理美点月明其种声全工己话儿者向情部正名定女问力机给等几很业最间新什打便位因重被走电四第门相次东政海口使教西再平真听世气信北少关并内加化由却代军产入先山五太水万市眼体别处总才场师书比住员九笑性通目华报立马命张活难神数件安表原车白应路期叫死常提感金何更反合放做系计或司利受光王果亲界及今京务制解各任至清物台象记边共风战干接它许八特觉望直服毛林题建南度统色字请交爱让认算论百吃义科怎元社术结六功指思非流每青管夫连远资队跟带花快条院变联言权往展该领传近留红治决周保达办运武半候七必城父强步完革深区即求品士转量空甚众技轻程告江语英基派满式李息写呢识极令黄德收脸钱党倒未持取设始版双历越史商千片容研像找友孩站广改议形委早房音火际则首单据导影失拿网香似斯专石若兵弟谁校读志飞观争究包组造落视济喜离虽坐集编宝谈府拉黑且随格尽剑讲布杀微怕母调局根曾准团段终乐切级克精哪官示冷域读哥妈爸们吗吧呀啊哦嗯";

    /** Common words; a word is offered when its characters' readings match the typed syllables. */
    private static final String[] WORDS = {
            "你好", "你们", "我们", "他们", "她们", "中国", "北京", "上海", "谢谢", "再见", "今天", "明天",
            "昨天", "时间", "什么", "怎么", "为什么", "没有", "可以", "知道", "现在", "朋友", "工作", "学习",
            "喜欢", "东西", "问题", "事情", "已经", "因为", "所以", "但是", "如果", "我的", "你的", "好的",
            "没事", "不是", "就是", "还是", "一下", "一个", "这个", "那个", "哪个", "多少", "钱包", "价格",
            "商品", "订单", "发货", "快递", "地址", "电话", "手机", "微信", "店铺", "客户", "老板", "优惠",
            "包邮", "拍下", "付款", "收到", "退货", "质量", "颜色", "尺寸", "衣服", "女装", "男装", "新款",
            "欢迎", "光临", "亲爱的", "不客气", "对不起", "没关系", "请问", "马上", "一起", "中文", "英文",
            "输入法", "键盘", "拼音", "汉字", "你好吗", "早上好", "晚上好", "生日快乐", "新年快乐"
    };

    private static final String T9_KEYS = "AAADDDGGGJJJMMMPPPPTTTWWWW";
    private static final String T9_DIGITS = "22233344455566677778889999";

    private static Map<String, List<Character>> index;
    private static Map<Character, String[]> readings = new HashMap<>();
    private static Map<Character, Integer> rank = new HashMap<>();
    private static Set<String> syllables;
    private static HanyuPinyinOutputFormat format;

    private static String dataDir;
    /** Stroke codes by character, from the stroke dictionary; read on first use. */
    private static Map<Character, List<String>> strokeCodes;

    private static OnMessageListener listener;
    private static boolean active;
    private static String schema = "qualator_26key";
    private static StringBuilder input = new StringBuilder();
    private static String selected = "";
    private static int consumed;
    /** For each pick in front: its length and the typed keys consumed before it. */
    private static List<int[]> selections = new ArrayList<>();
    private static String commitText;
    private static boolean hasCommit;
    private static List<RimeCandidate> candidates;
    /** The speller/algebra formulas patched by schema, and the spellings they give by schema and syllable. */
    private static Map<String, String[]> algebra = new HashMap<>();
    private static Map<String, Set<String>> spellings = new HashMap<>();

    // set-up

    public static void initialize(RimeTraits traits) {
        ensureIndex();
        dataDir = traits.shared_data_dir;
        active = true;
        // Reports success at once without deploying anything; librime sends a deploy start notice,
        // then success or failure, only after its maintenance has built the schemas.
        message("deploy", "success");
    }

    public static void deployer_initialize(RimeTraits traits) {
        ensureIndex();
        dataDir = traits.shared_data_dir;
    }

    /**
     * Does nothing here, whereas librime compiles the named schema and its dictionaries when
     * deploying; this stub reads no schema file, only stroke.dict.yaml.
     */
    public static void deploySchema(String schemaFile, String group) {
    }

    public static void setRoutine(boolean routine) {
    }

    /**
     * Registers nothing, unlike librime, whose notification handler delivers deploy, schema and
     * option messages; here messages reach only the listener given to setOnMessageListener.
     */
    public static void set_notification_handler() {
    }

    public static void setOnMessageListener(OnMessageListener l) {
        listener = l;
    }

    public static void startSession() {
        ensureIndex();
        active = true;
        clearComposition();
        clearInput();
    }

    public static void closeSession() {
        clearComposition();
    }

    public static void loadSchemas() {
    }

    /**
     * Does nothing, unlike librime, which exports user dictionaries to its sync directory; this
     * stub keeps no user dictionary, so picks never change the ranking.
     */
    public static void syncUserData() {
    }

    public static void destroy() {
        active = false;
        clearComposition();
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Only the three schemas implemented here are accepted; librime switches to any deployed
     * schema id, while here any other id returns false and keeps the current schema.
     */
    public static boolean select_schema(String id) {
        if (!"qualator_26key".equals(id) && !"qualator_9key".equals(id) && !"stroke".equals(id)) {
            return false;
        }
        if (!id.equals(schema)) {
            schema = id;
            clearComposition();
            message("schema", id);
        }
        return true;
    }

    public static String get_current_schema() {
        return schema;
    }

    public static String getSchemaId() {
        return schema;
    }

    /** Only speller/algebra, a YAML list of formulas ("- derive/^zh/z/"), does anything here. */
    public static void rime_apply_patch(String schemaId, String key, String value) {
        if ("speller/algebra".equals(key)) {
            algebra.put(schemaId, value.replaceAll("(?m)^\\s*-\\s*", "").trim().split("\\s*\n\\s*"));
            spellings.clear();
            candidates = null;
        }
    }

    public static void rime_apply_patches(String schemaId, Map<String, String> patches) {
    }

    public static boolean rime_simulate_find_session() {
        return active;
    }

    public static int rime_simulate_create_session() {
        active = true;
        return 1;
    }

    public static void rime_simulate_for_t9(String pinyin, String[] characters) {
    }

    // keys

    /**
     * Letters in 26-key; digits 2-9 (and 1 as a separator), key letters and chosen pinyin in
     * 9-key; an apostrophe separates syllables; 0xff08 (BackSpace) deletes, 0xff1b (Escape)
     * clears, space and 0xff0d (Return) finish the composition.
     */
    public static boolean process_key(int keycode, int mask) {
        // The mask is ignored, unlike librime, where it carries the modifiers and the release
        // flag; a key release or a Control chord counts here as a plain press of the key.
        hasCommit = false;
        boolean t9 = "qualator_9key".equals(schema);
        if (keycode == 0xff08) {
            return backspace();
        }
        if (keycode == 0xff1b) {
            boolean was = isComposing();
            clearComposition();
            return was;
        }
        if (keycode == ' ' && isComposing()) {
            return select_candidate(0);
        }
        if (keycode == 0xff0d && isComposing()) {
            commitComposition();
            return true;
        }
        char c = (char) keycode;
        if ("stroke".equals(schema)) {
            if ("hspnz?".indexOf(c) < 0) {
                return false;
            }
            append(c);
            return true;
        }
        if (c >= 'a' && c <= 'z') {
            append(c);
            return true;
        }
        if (t9 && c >= '2' && c <= '9') {
            append(T9_KEYS.charAt(T9_DIGITS.indexOf(c)));
            return true;
        }
        if (t9 && c >= 'A' && c <= 'Z' && T9_KEYS.indexOf(c) >= 0) {
            append(c);
            return true;
        }
        if ((c == '\'' || (t9 && c == '1')) && input.length() > consumed) {
            append('\'');
            return true;
        }
        return false;
    }

    private static void append(char c) {
        input.append(c);
        candidates = null;
    }

    public static boolean backspace() {
        if (input.length() > consumed) {
            input.deleteCharAt(input.length() - 1);
            if (input.length() == 0) {
                clearComposition();
            }
            candidates = null;
            return true;
        }
        if (!selections.isEmpty()) {
            int[] last = selections.remove(selections.size() - 1);
            selected = selected.substring(0, selected.length() - last[0]);
            consumed = last[1];
            candidates = null;
            return true;
        }
        return false;
    }

    public static void clearComposition() {
        input.setLength(0);
        selected = "";
        consumed = 0;
        selections.clear();
        candidates = null;
    }

    /** Drops the last commit that associations go on from; what is being typed stays. */
    public static void clearInput() {
        hasCommit = false;
        commitText = null;
    }

    /** Commits what was chosen so far followed by the rest of the typed letters. */
    public static void commitComposition() {
        if (isComposing()) {
            String rest = input.substring(consumed).replace("'", "");
            commit(selected + rest);
        }
    }

    public static boolean isComposing() {
        return input.length() > 0;
    }

    public static boolean hasCandidates() {
        return isComposing() && !candidates().isEmpty();
    }

    public static boolean hasCommit() {
        return hasCommit;
    }

    public static boolean hasPendingCommit() {
        return hasCommit;
    }

    public static String getCommitText() {
        return commitText;
    }

    /** Clears the commit flag; the text stays readable until the next commit. */
    public static void updateStatus() {
        hasCommit = false;
    }

    public static void updateContext() {
        candidates = null;
    }

    public static String getInput() {
        return input.toString();
    }

    /** The chosen characters, then the remaining syllables joined by apostrophes. */
    public static String getPreEdit() {
        if (!isComposing()) {
            return "";
        }
        if ("stroke".equals(schema)) {
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < input.length(); i++) {
                marks.append("一丨丿丶乛？".charAt("hspnz?".indexOf(input.charAt(i))));
            }
            return marks.toString();
        }
        List<String> spelled = spell(segments(input.substring(consumed)), firstComment());
        StringBuilder sb = new StringBuilder(selected);
        for (int i = 0; i < spelled.size(); i++) {
            if (i > 0) {
                sb.append('\'');
            }
            sb.append(spelled.get(i));
        }
        return sb.toString();
    }

    public static String getPreedit() {
        return getPreEdit();
    }

    public static String getPreeditText() {
        return getPreEdit();
    }

    public static List<RimeCandidate> get_candidate_list(int start, int n) {
        return getCandidates(start, n);
    }

    public static List<RimeCandidate> get_single_candidate_list(int start, int n) {
        List<RimeCandidate> singles = new ArrayList<>();
        for (RimeCandidate c : candidates()) {
            if (c.text.length() == 1) {
                singles.add(c);
            }
        }
        return slice(singles, start, n);
    }

    public static List<RimeCandidate> getCandidates(int start, int n) {
        if (!isComposing()) {
            return new ArrayList<>();
        }
        return slice(candidates(), start, n);
    }

    /**
     * Picks a candidate. When it covers every typed syllable the composition is committed;
     * otherwise the candidate is kept in front and the rest stays to be chosen.
     */
    public static boolean select_candidate(int i) {
        List<RimeCandidate> list = candidates();
        if (i < 0 || i >= list.size()) {
            return false;
        }
        RimeCandidate c = list.get(i);
        if ("stroke".equals(schema)) {
            commit(c.text);
            return true;
        }
        List<Segment> segs = segments(input.substring(consumed));
        selections.add(new int[]{c.text.length(), consumed});
        selected = selected + c.text;
        if (c.length >= segs.size()) {
            commit(selected);
        } else {
            consumed = consumed + segs.get(c.length).start;
            candidates = null;
        }
        return true;
    }

    /** Words that begin with the last character of the text, without that character. */
    public static List<RimeCandidate> getAssociations(String text, int n) {
        List<RimeCandidate> list = new ArrayList<>();
        if (text == null || text.length() == 0) {
            return list;
        }
        String last = text.substring(text.length() - 1);
        for (String w : WORDS) {
            if (w.startsWith(last) && w.length() > 1) {
                list.add(new RimeCandidate(w.substring(1), null, list.size(), 0));
            }
        }
        return slice(list, 0, n);
    }

    /** Words that go on from the end of the text, longest matching end first. */
    public static List<RimeCandidate> getNextAssociations(String text, int n) {
        List<RimeCandidate> list = new ArrayList<>();
        if (text == null || text.length() == 0) {
            return list;
        }
        Set<String> seen = new LinkedHashSet<>();
        for (int k = Math.min(3, text.length()); k >= 1; k--) {
            String tail = text.substring(text.length() - k);
            for (String w : WORDS) {
                if (w.length() > k && w.startsWith(tail) && seen.add(w.substring(k))) {
                    list.add(new RimeCandidate(w.substring(k), null, list.size(), 0));
                }
            }
        }
        return slice(list, 0, n);
    }

    // engine

    private static void commit(String text) {
        commitText = text;
        hasCommit = true;
        input.setLength(0);
        selected = "";
        consumed = 0;
        selections.clear();
        candidates = null;
        message("commit", text);
    }

    private static void message(String type, String value) {
        if (listener != null) {
            listener.onMessage(type, value);
        }
    }

    private static <T> List<T> slice(List<T> list, int start, int n) {
        if (start >= list.size() || n <= 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(Math.max(0, start), Math.min(list.size(), start + n)));
    }

    private static String firstComment() {
        List<RimeCandidate> list = candidates();
        return list.isEmpty() ? null : list.get(0).comment;
    }

    /** One typed syllable: the letters (lower-case pinyin or 9-key letters) and where it starts. */
    private static class Segment {
        String keys;
        int start;
        boolean partial;

        Segment(String keys, int start, boolean partial) {
            this.keys = keys;
            this.start = start;
            this.partial = partial;
        }

        boolean matches(String syllable) {
            for (String spelling : spellingsOf(syllable)) {
                String code = isKeyCode(keys) ? code(spelling) : spelling;
                if (partial ? code.startsWith(keys) : code.equals(keys)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static boolean isKeyCode(String keys) {
        return keys.length() > 0 && Character.isUpperCase(keys.charAt(0));
    }

    private static String code(String syllable) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < syllable.length(); i++) {
            char c = syllable.charAt(i);
            sb.append(c >= 'a' && c <= 'z' ? T9_KEYS.charAt(c - 'a') : c);
        }
        return sb.toString();
    }

    /** Splits the typed keys into syllables, longest whole syllable first, else a started one. */
    private static List<Segment> segments(String keys) {
        List<Segment> segs = new ArrayList<>();
        int i = 0;
        while (i < keys.length()) {
            char c = keys.charAt(i);
            if (c == '\'') {
                i++;
                continue;
            }
            int runEnd = i;
            boolean upper = Character.isUpperCase(c);
            while (runEnd < keys.length() && keys.charAt(runEnd) != '\''
                    && Character.isUpperCase(keys.charAt(runEnd)) == upper) {
                runEnd++;
            }
            int best = -1;
            boolean partial = false;
            for (int j = Math.min(runEnd, i + 6); j > i; j--) {
                if (isSyllable(keys.substring(i, j), upper, false)) {
                    best = j;
                    break;
                }
            }
            if (best < 0) {
                partial = true;
                best = i + 1;
                for (int j = Math.min(runEnd, i + 6); j > i; j--) {
                    if (isSyllable(keys.substring(i, j), upper, true)) {
                        best = j;
                        break;
                    }
                }
            }
            segs.add(new Segment(keys.substring(i, best), i, partial));
            i = best;
        }
        return segs;
    }

    private static boolean isSyllable(String keys, boolean keyCode, boolean prefix) {
        for (String syllable : syllables) {
            for (String s : spellingsOf(syllable)) {
                String k = keyCode ? code(s) : s;
                if (prefix ? k.startsWith(keys) : k.equals(keys)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The syllable and what the schema's algebra makes of it, formula after formula. */
    private static Set<String> spellingsOf(String syllable) {
        Set<String> out = spellings.get(schema + ' ' + syllable);
        if (out != null) {
            return out;
        }
        out = Collections.singleton(syllable);
        String[] formulas = algebra.get(schema);
        for (String formula : formulas == null ? new String[0] : formulas) {
            String[] part = formula.split("/", -1);
            if (part.length < 3) {
                continue;
            }
            Set<String> next = new LinkedHashSet<>();
            for (String s : out) {
                boolean found = java.util.regex.Pattern.compile(part[1]).matcher(s).find();
                // Any operation other than erase and xform keeps the old spelling and adds the
                // replaced one, so abbrev acts exactly like derive here, whereas librime marks
                // abbreviated spellings so they rank below full ones.
                if ("erase".equals(part[0]) ? !s.matches(part[1]) : !"xform".equals(part[0]) || !found) {
                    next.add(s);
                }
                if (found && !"erase".equals(part[0])) {
                    next.add(s.replaceAll(part[1], part[2]));
                }
            }
            out = next;
        }
        spellings.put(schema + ' ' + syllable, out);
        return out;
    }

    /** The spelling of each segment as the first candidate reads it, else the typed keys. */
    private static List<String> spell(List<Segment> segs, String comment) {
        String[] readings = comment == null ? new String[0] : comment.split(" ");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < segs.size(); i++) {
            Segment s = segs.get(i);
            if (isKeyCode(s.keys)) {
                String r = i < readings.length ? readings[i] : null;
                if (r == null || !s.matches(r)) {
                    r = firstSyllable(s);
                }
                out.add(r.length() > s.keys.length() ? r.substring(0, s.keys.length()) : r);
            } else {
                out.add(s.keys);
            }
        }
        return out;
    }

    private static String firstSyllable(Segment s) {
        for (String syl : bySize()) {
            if (s.matches(syl)) {
                return syl;
            }
        }
        return s.keys.toLowerCase();
    }

    private static List<String> sizeOrder;

    /** Syllables, the one with the most common character first. */
    private static List<String> bySize() {
        if (sizeOrder == null) {
            List<String> list = new ArrayList<>(syllables);
            Collections.sort(list, (a, b) -> Integer.compare(firstRank(a), firstRank(b)));
            sizeOrder = list;
        }
        return sizeOrder;
    }

    private static int firstRank(String syllable) {
        List<Character> chars = index.get(syllable);
        return chars.isEmpty() ? Integer.MAX_VALUE : rankOf(chars.get(0));
    }

    private static int rankOf(char c) {
        Integer r = rank.get(c);
        return r == null ? COMMON.length() + c : r;
    }

    private static List<RimeCandidate> candidates() {
        if (candidates == null) {
            candidates = "stroke".equals(schema) ? byStrokes(input.toString())
                    : build(segments(input.substring(consumed)));
        }
        return candidates;
    }

    /** Characters whose stroke order starts with the strokes typed: whole matches first, then by use. */
    private static List<RimeCandidate> byStrokes(String typed) {
        final String strokes = typed.replace('?', '.');
        List<RimeCandidate> list = new ArrayList<>();
        final Map<Character, String> found = new HashMap<>();
        for (Map.Entry<Character, List<String>> e : strokeCodes().entrySet()) {
            for (String code : e.getValue()) {
                if (code.matches(strokes + ".*") && (!found.containsKey(e.getKey()) || code.matches(strokes))) {
                    found.put(e.getKey(), code);
                }
            }
        }
        List<Character> chars = new ArrayList<>(found.keySet());
        Collections.sort(chars, (a, b) -> found.get(a).matches(strokes) != found.get(b).matches(strokes)
                ? (found.get(a).matches(strokes) ? -1 : 1) : Integer.compare(rankOf(a), rankOf(b)));
        for (Character ch : chars) {
            list.add(new RimeCandidate(String.valueOf(ch), found.get(ch), list.size(), 1));
        }
        return list;
    }

    /** Reads the "character TAB strokes" lines after the header of stroke.dict.yaml. */
    private static Map<Character, List<String>> strokeCodes() {
        if (strokeCodes == null) {
            strokeCodes = new HashMap<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    new FileInputStream(new File(dataDir, "stroke.dict.yaml")), "UTF-8"))) {
                boolean body = false;
                for (String line; (line = in.readLine()) != null; ) {
                    String[] cols = line.split("\t");
                    if (!body) {
                        body = line.equals("...");
                    } else if (cols.length >= 2 && cols[0].length() == 1) {
                        List<String> codes = strokeCodes.get(cols[0].charAt(0));
                        if (codes == null) {
                            codes = new ArrayList<>();
                            strokeCodes.put(cols[0].charAt(0), codes);
                        }
                        codes.add(cols[1]);
                    }
                }
            } catch (Exception e) {
                // no stroke dictionary deployed: strokes give no candidates
            }
        }
        return strokeCodes;
    }

    private static List<RimeCandidate> build(List<Segment> segs) {
        List<RimeCandidate> list = new ArrayList<>();
        if (segs.isEmpty()) {
            return list;
        }
        Set<String> seen = new LinkedHashSet<>();
        for (int k = segs.size(); k >= 2; k--) {
            for (String w : WORDS) {
                if (w.length() == k) {
                    String comment = matchWord(w, segs);
                    if (comment != null && seen.add(w)) {
                        list.add(new RimeCandidate(w, comment, list.size(), k));
                    }
                }
            }
        }
        TreeMap<Integer, RimeCandidate> singles = new TreeMap<>();
        Segment first = segs.get(0);
        for (Map.Entry<String, List<Character>> e : index.entrySet()) {
            if (first.matches(e.getKey())) {
                for (Character ch : e.getValue()) {
                    int r = rankOf(ch);
                    if (!singles.containsKey(r)) {
                        singles.put(r, new RimeCandidate(String.valueOf(ch), e.getKey(), 0, 1));
                    }
                }
            }
        }
        for (RimeCandidate c : singles.values()) {
            if (seen.add(c.text)) {
                c.index = list.size();
                list.add(c);
            }
        }
        return list;
    }

    /** The readings that fit, space separated, when every character of the word fits its segment. */
    private static String matchWord(String word, List<Segment> segs) {
        StringBuilder comment = new StringBuilder();
        for (int i = 0; i < word.length(); i++) {
            String fit = null;
            for (String r : readingsOf(word.charAt(i))) {
                if (segs.get(i).matches(r)) {
                    fit = r;
                    break;
                }
            }
            if (fit == null) {
                return null;
            }
            if (i > 0) {
                comment.append(' ');
            }
            comment.append(fit);
        }
        return comment.toString();
    }

    private static String[] readingsOf(char c) {
        String[] r = readings.get(c);
        if (r == null) {
            r = read(c);
            readings.put(c, r);
        }
        return r;
    }

    private static String[] read(char c) {
        try {
            String[] all = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (all == null) {
                return new String[0];
            }
            return new LinkedHashSet<>(java.util.Arrays.asList(all)).toArray(new String[0]);
        } catch (Exception e) {
            return new String[0];
        }
    }

    private static synchronized void ensureIndex() {
        if (index != null) {
            return;
        }
        format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        for (int i = 0; i < COMMON.length(); i++) {
            if (!rank.containsKey(COMMON.charAt(i))) {
                rank.put(COMMON.charAt(i), i);
            }
        }
        Map<String, List<Character>> map = new HashMap<>();
        // Builds the whole syllable index on first use by asking pinyin4j about each of the 20,902
        // characters from U+4E00 to U+9FA5 in one synchronized call, where librime loads a
        // compiled dictionary; the first initialize, deployer_initialize or startSession pays this
        // cost.
        for (char c = 0x4e00; c <= 0x9fa5; c++) {
            String[] r = read(c);
            if (rank.containsKey(c)) {
                readings.put(c, r);
            }
            for (String s : r) {
                List<Character> chars = map.get(s);
                if (chars == null) {
                    chars = new ArrayList<>();
                    map.put(s, chars);
                }
                chars.add(c);
            }
        }
        for (List<Character> chars : map.values()) {
            Collections.sort(chars, (a, b) -> Integer.compare(rankOf(a), rankOf(b)));
        }
        syllables = map.keySet();
        index = map;
    }
}
