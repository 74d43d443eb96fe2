/*
 * Builds a Swing status bar: a row of bordered labels placed by XLayout, plus one message label
 * placed apart, with setters that fill each label by key. The constructor turns a key/value layout
 * description into label specs through buildLabels, which stores every label in the shared labels
 * map. Each setter looks up its label there and returns quietly when the layout lacks that key.
 * Static blocks fill the strings table first, then create lang and store, which instance fields
 * and setters rely on.
 */
package com.pelviren.client.gui;

import com.pelviren.client.XLayout;
import com.pelviren.client.XLookFeel;
import com.pelviren.client.XTool;
import com.pelviren.java.XLabel;
import com.pelviren.work.XDate;
import com.pelviren.work.XLang;
import com.pelviren.work.XLet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
* Ввод статуса.
*/
public class XStatusEdit extends JPanel {

/**
* промежуток между надписями
*/
public static final int LABEL_GAP = 3;

/**
 * Assigned only in the last static block, after strings[30] is set, because its constructor takes
 * that entry.
 */
private static final XLang lang;

/**
* подсказки надписей по умолчанию
*/
private static final String store;

public static final String CLASS_ID = fromChars(toChars(""));

/**
* цвет границы надписей статуса
*/
public static final Color BORDER_COLOR = new Color(170, 170, 170);

/**
* цвет текста надписей статуса
*/
public static final Color FORE_COLOR = new Color(20, 62, 0);

/**
* цвет текста надписей статуса требующего внимания
*/
public static final Color WARNING_COLOR = new Color(204, 0, 0);

/**
* описатели надписей
*/
public HashMap labels = new HashMap();

/**
* формат информационной надписи
*/
public String infoFormat = lang.wk(strings[17]);

/**
* Конструктор.
*/
public XStatusEdit() throws Exception {
	// With all nulls the full constructor substitutes its default layout, widths and tooltips.
	this(null, null, null, null);
	}

/**
* Конструктор.
*/
public XStatusEdit(String clsDir, String tab) throws Exception {
	// Arguments are passed in swapped order: tab becomes the layout description and clsDir the
	// value given to kInsert.
	this(tab, clsDir, null, null);
	}

/**
* Конструктор.
* @param kys ширины надписей по умолчанию
* @param zns подсказки надписей
*/
public XStatusEdit(String rzdlCod, String clsDir, String kys, String zns) throws Exception {
	// Merges clsDir into the layout; if the result carries a list key, every key named in that
	// list is removed, and then the list itself.
	if (rzdlCod == null) rzdlCod = strings[14];
	rzdlCod = XLet.kInsert(rzdlCod, clsDir);
	if (XLet.kFind(rzdlCod, strings[12])) {
		String[] fls = XLet.kRead(rzdlCod, strings[12], "").split(strings[16]);
		// удаляем перечисленные ключи и сам перечень
		for (int i = 0; i < fls.length; i++) {
			rzdlCod = XLet.kDelete(rzdlCod, fls[i]);
			}
		rzdlCod = XLet.kDelete(rzdlCod, strings[12]);
		}
	// Writes the message key into the description, so buildLabels creates the message label that
	// the constructor later adds by that key.
	String pari = XLet.kWrite(rzdlCod, strings[3], strings[13]); // добавляем сообщение
	if (kys == null) kys = strings[11];
	if (zns == null) zns = store;
	setBorder(XLookFeel.getEmptyBorder(1, 1, 1, 1));
	setLayout(new BorderLayout(LABEL_GAP, 0));
	JPanel p = new JPanel(); // status
	p.setLayout(null);
	XLayout lay = new XLayout(p, 100);
	lay.setInit(0, 0, 0, 0);
	// The returned count excludes the message label, so the row panel is added only when at least
	// one other label exists.
	int count = buildLabels(lay, pari, kys, zns);
	if (count > 0) {
		add(p, strings[10]);
		}
	// The message label takes the remaining BorderLayout area beside the row.
	add(getLabel(strings[3]), strings[15]);
	// Puts every label in its neutral state; an empty close date shows the placeholder text.
	setMsg(" ", null);
	setInfo(0, 0);
	setVoid(0);
	setClsTime(""); // день закрытия
	}

/**
 * Reads the description as a flat name/spec array, builds one XLabel per pair, registers it in
 * labels and chains all but the message label left to right. Throws when the array is null or
 * empty.
 */
private int buildLabels(XLayout lay, String pari, String kys, String zns) throws Exception {
	String[] tab = XLet.kArray(pari);
	if (tab == null || tab.length < 1) {
		throw new Exception(strings[19]);
		}
	int count = 0;
	int hi, wi, alg;
	XLabel prev = null;
	// Steps by two, so the array is read as name, spec pairs and an even length is expected.
	for (int i = 0; i < tab.length; i += 2) {
		String name = tab[i].trim(); // get name
		// The spec's first part is a width that must parse as an integer; an optional second part
		// selects the alignment, otherwise labels are centred.
		String[] sz = tab[i + 1].trim().split(strings[16]);
		wi = Integer.parseInt(sz[0]);
		wi = XLayout.convertWidth(wi);
		// A converted width below 5 falls back to the width listed for this name in kys, default
		// 0.
		if (wi < 5) wi = XLayout.convertWidth(XLet.kRead(kys, name, 0));
		// Height comes from the description itself, not from the spec, so all labels share it.
		hi = XLet.kRead(pari, strings[20], XLayout.CHAR_HEIGHT - 2);
		alg = SwingConstants.CENTER; // выравнивание
		if (sz.length > 1) {
			String algName = sz[1].trim().toLowerCase();
			if (algName.equals("")) alg = SwingConstants.LEFT;
			else if (algName.equals("")) alg = SwingConstants.RIGHT;
			}
		XLabel label = new XLabel();
		label.setBorder(XLookFeel.getLineBorder(BORDER_COLOR, 1, false));
		XLayout.setSize(label, wi, hi);
		label.setHorizontalAlignment(alg);
		label.setVerticalAlignment(SwingConstants.CENTER);
		label.setForeground(FORE_COLOR);
		label.setToolTipText(XLet.kRead(zns, name, null));
		labels.put(name, label);
		// надпись сообщения размещается отдельно
		if (name.equals(strings[3])) continue;
		// The first label is anchored at the origin; each later one is placed to the right of the
		// previous one, LABEL_GAP apart.
		if (prev == null) lay.addCom(label, 0, 0, 0, 0);
		else lay.addComH(prev, label, LABEL_GAP, 0);
		prev = label;
		count++;
		}
	return count;
	}

/**
* Получить надпись.
*/
public XLabel getLabel(String kod) throws Exception {
	// Returns null for an unknown key; every setter relies on that to ignore labels the layout
	// omitted.
	return (XLabel) labels.get(kod);
	}

/**
* Рабочее название.
*/
public void setWorkName(String work) throws Exception {
	XLabel label = getLabel(strings[29]);
	if (label == null) return;
	label.setText(work);
	}

/**
* Заполнить информационную надпись по {@link #infoFormat}.
*/
public void setInfo(int nom, int rpc) throws Exception {
	XLabel label = getLabel(strings[21]);
	if (label == null) return;
	// Replaces two placeholders in infoFormat; setInfo(3, 10) writes "3" and "10" in their places.
	String pari = this.infoFormat;
	pari = XLet.replace(pari, strings[23], String.valueOf(nom));
	pari = XLet.replace(pari, strings[22], String.valueOf(rpc));
	label.setText(pari);
	}

/**
* Закрыт ли список?
*/
public void setCloseList(int vkl) throws Exception {
	XLabel label = getLabel(strings[25]);
	if (label == null) return;
	// Only 1 turns the warning on; 0, 2 or any other value shows the neutral text in the normal
	// colour.
	label.setText((vkl == 1) ? lang.wk(strings[25]) : lang.wk(strings[24]));
	label.setForeground((vkl == 1) ? WARNING_COLOR : FORE_COLOR);
	}

/**
* Аннулирован ли документ?
*/
public void setVoid(int vkl) throws Exception {
	XLabel label = getLabel(strings[26]);
	if (label == null) return;
	label.setText((vkl == 1) ? lang.wk(strings[26]) : lang.wk(strings[24]));
	label.setForeground((vkl == 1) ? WARNING_COLOR : FORE_COLOR);
	}

/**
* Дата закрытия периода.
*/
public void setClsTime(String date) throws Exception {
	XLabel label = getLabel(strings[1]);
	if (label == null) return;
	String pari;
	boolean vkl = true;
	pari = XLet.kRead(store, strings[1], ""); // lang message
	// A null date or one shorter than five characters counts as unset and shows the placeholder in
	// the normal colour; a longer date is formatted and shown in the warning colour, with date and
	// time in the tooltip.
	if (date == null || date.length() < 5) {
		vkl = false;
		label.setText(lang.wk(strings[0]));
		label.setToolTipText(pari);
		}
	else {
		label.setText(XDate.formatDate(date));
		label.setToolTipText(XLet.add(pari, " ", XDate.formatDateTime(date)));
		}
	label.setForeground(vkl ? WARNING_COLOR : FORE_COLOR);
	}

/**
* Действует ли перемещение?
*/
public void setAcPerem(String date) throws Exception {
	XLabel label = getLabel(strings[28]);
	if (label == null) return;
	String pari;
	boolean vkl = true;
	pari = XLet.kRead(store, strings[28], ""); // lang message
	// Same rule as setClsTime, but the date is shown unformatted, and the hand cursor appears only
	// while a date is present.
	if (date == null || date.length() < 5) {
		date = lang.wk(strings[27]);
		vkl = false;
		label.setText(date);
		label.setToolTipText(pari);
		label.setCursor(XTool.DEFAULT_CURSOR);
		}
	else {
		label.setText(date);
		label.setToolTipText(XLet.add(pari, " ", date));
		label.setCursor(XTool.HAND_CURSOR);
		}
	label.setForeground(vkl ? WARNING_COLOR : FORE_COLOR);
	}

/**
* Сообщение.
* @param txt текст сообщения
* @param filtre подробности для подсказки или null
*/
public void setMsg(String txt, String filtre) throws Exception {
	XLabel label = getLabel(strings[3]);
	if (label == null) return;
	label.setText(" " + XLet.getString(txt));
	// Prefixes a space to the text; the tooltip is cleared when filtre is null, otherwise it joins
	// a language caption and the details.
	label.setToolTipText(filtre == null ? null : XLet.add(lang.wk(strings[2]), strings[4], filtre));
	}

/**
* Установить фильтр.
* @param filtre строка фильтра
* @param kys ключи полей
*/
public void setFilter(String filtre, String kys) throws Exception {
	// A null or empty filter simply clears the message.
	if (filtre == null || filtre.equals("")) {
		setMsg("", null);
		return;
		}
	String pari = XDlgFilter.getFilterDelPack(filtre);
	StringBuffer buf = new StringBuffer();
	int q;
	// kys holds the field captions; for each entry, the caption is the text before the position
	// where the field code is found.
	String kyLog[] = kys.split(strings[9]); // ключи логики строки
	String zn[] = XDlgFilter.LOG_ARRAY; // значения логики
	String massiv[] = pari.split(strings[8]);
	String nameValue[];
	for (int i = 0; i < massiv.length; i++) {
		if (massiv[i].trim().equals("")) continue;
		nameValue = massiv[i].split(strings[7]); // название и значение
		String nam = nameValue[0].trim();
		if (!nam.equals("")) { // название фильтра
			nam = XLang.cls(strings[6] + nam);
			buf.append(strings[5]).append(nam).append(" ");
			}
		// An unparsable value adds a fixed marker, and a value with fewer than three parts adds
		// its first part as it is.
		String val[] = XDlgFilter.parseFilterValue(nameValue[1]); // 0-поле; 1-логика; 2-значение
		if (val == null) {
			buf.append(strings[18]);
			continue;
			}
		if (val.length < 3) { // нужно три элемента
			buf.append(val[0]);
			continue;
			}
		for (int j = 0; j < kyLog.length; j++) { // выделяем ключ фильтра
			q = kyLog[j].indexOf("" + val[0] + "");
			if (q > 0) {
				buf.append(kyLog[j].substring(0, q));
				break;
				}
			}
		// LOG_ARRAY alternates display text and code; every pair whose code matches adds the
		// display text from its '(' onward, with no break after a match.
		for (int j = 0; j < zn.length; j += 2) { // выделяем признак
			if (zn[j + 1].equals(val[1])) {
				q = zn[j].indexOf('(');
				buf.append(" ").append(zn[j].substring(q));
				}
			}
		buf.append(" ").append(val[2]);
		}
	// The readable summary becomes the message, and the packed filter string becomes its tooltip.
	setMsg(buf.toString(), pari);
	}

// ---------- service functions
public static String xlang(String pari) throws Exception {
	return XLang.str(pari);
	}

private static String[] strings;
static {
	// Sized 31, covering indices 0 through 30, which the following blocks fill before lang is
	// created.
	strings = new String[31];
}

static {
	strings[0] = fromChars(toChars(""));
	}
static {
	strings[1] = fromChars(toChars(""));
	}
static {
	strings[2] = fromChars(toChars(""));
	}
static {
	strings[3] = fromChars(toChars(""));
	}
static {
	strings[4] = fromChars(toChars(""));
	}
static {
	strings[5] = fromChars(toChars(""));
	}
static {
	strings[6] = fromChars(toChars(""));
	}
static {
	strings[7] = fromChars(toChars(""));
	}
static {
	strings[8] = fromChars(toChars(""));
	}
static {
	strings[9] = fromChars(toChars(""));
	}
static {
	strings[10] = fromChars(toChars(""));
	}
static {
	strings[11] = fromChars(toChars(""));
	}
static {
	strings[12] = fromChars(toChars(""));
	}
static {
	strings[13] = fromChars(toChars(""));
	}
static {
	strings[14] = fromChars(toChars(""));
	}
static {
	strings[15] = fromChars(toChars(""));
	}
static {
	strings[16] = fromChars(toChars(""));
	}
static {
	strings[17] = fromChars(toChars(""));
	}
static {
	strings[18] = fromChars(toChars(""));
	}
static {
	strings[19] = fromChars(toChars(""));
	}
static {
	strings[20] = fromChars(toChars(""));
	}
static {
	strings[21] = fromChars(toChars(""));
	}
static {
	strings[22] = fromChars(toChars(""));
	}
static {
	strings[23] = fromChars(toChars(""));
	}
static {
	strings[24] = fromChars(toChars(""));
	}
static {
	strings[25] = fromChars(toChars(""));
	}
static {
	strings[26] = fromChars(toChars(""));
	}
static {
	strings[27] = fromChars(toChars(""));
	}
static {
	strings[28] = fromChars(toChars(""));
	}
static {
	strings[29] = fromChars(toChars(""));
	}
// односимвольные строки дополнительно маскируются ключом 0x52
private static char[] toChars(String data) {
	char[] ar = data.toCharArray();
	if (ar.length == 1) ar[0] ^= 0x52;
	return ar;
}
/**
 * Changes the array in place, XOR-ing each char with a key chosen by its position modulo 5, then
 * interns the result so equal strings share one instance.
 */
private static String fromChars(char[] data) {
	int len = data.length;
	char[] ar = data;
	for (int i = 0; i < len; i++) {
		switch (i % 5) {
			case 0:
			case 1: ar[i] ^= '8'; break;
			case 2: ar[i] ^= '#'; break;
			case 3: ar[i] ^= '3'; break;
			default: ar[i] ^= 'R';
			}
		}
	return new String(ar).intern();
}
static {
	strings[30] = fromChars(toChars(""));
	// Built last, because it needs strings[30]; store then depends on lang.
	lang = new XLang((byte) 7, strings[30]);
	store = lang.wk(fromChars(toChars("")));
}

}
