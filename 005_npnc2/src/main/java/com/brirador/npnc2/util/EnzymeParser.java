/*
 * Reads restriction enzyme records and builds Enzyme objects, and also provides string helpers for
 * showing cut sites. parseRebaseBairochFormat scans the file line by line, keeping each tagged
 * field of the current record in locals until a // line closes it; it then builds an Enzyme if the
 * record qualifies and resets every local before the next record. convertSeq and
 * convertDegenerateSeq give the complementary strand letter by letter, while insertCleave, addSeqN
 * and addSpace mark cut positions with ^, pad with N and indent for display.
 */
package com.brirador.npnc2.util;

import com.brirador.npnc2.dao.EnzymeDAO;
import com.brirador.npnc2.pojo.Enzyme;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnzymeParser {

    /**
     * enzyme file name
     */
    private String fileName = "E://enzyme.txt";
    /**
     * Enzyme data access object
     */
    EnzymeDAO enzymeDAO = new EnzymeDAO();

    /**
     * Puts ^ |num| places from the right end, so the sign of num does not matter: (1, GAATTC) and
     * (-1, GAATTC) both give GAATT^C; a |num| above the length makes insert throw.
     */
    public String insertCleave(int num, String seq) {
        int len = seq.length();
        StringBuilder sb = new StringBuilder(seq);
        seq = sb.insert(len - Math.abs(num), "^").toString();
        return seq;
    }

    /**
     * When right is true, appends num N letters and then ^; otherwise prepends them, with ^ in
     * front. (2, GATC, true) gives GATCNN^, and (2, GATC, false) gives ^NNGATC; a num of 0 or less
     * adds only the caret.
     */
    public String addSeqN(int num, String seq, boolean right) {
        if (right) {
            for (int i = 0; i < num; i++) {
                seq += 'N';
            }
            seq += "^";
        } else {
            for (int i = 0; i < num; i++) {
                seq = 'N' + seq;
            }
            seq = "^" + seq;
        }
        return seq;
    }

    /**
     * Prepends num spaces; a num of 0 or less returns seq unchanged.
     */
    public String addSpace(String seq, int num) {
        for (int i = 0; i < num; i++) {
            seq = " " + seq;
        }
        return seq;
    }

    /**
     * Complements each base in place without reversing, so GAATTC becomes CTTAAG. Each pair is
     * swapped through = as a marker, so a = in the input comes out as T, and lowercase letters are
     * left alone.
     */
    public String convertSeq(String seq5) {
        String seq3 = seq5.replaceAll("A", "=");
        seq3 = seq3.replaceAll("T", "A");
        seq3 = seq3.replaceAll("=", "T");

        seq3 = seq3.replaceAll("C", "=");
        seq3 = seq3.replaceAll("G", "C");
        seq3 = seq3.replaceAll("=", "G");

        // Degenerate letters are swapped only when at least one of RYMKDHBV appears; letters such
        // as N pass through.
        Pattern p = Pattern.compile(".*[RYMKDHBV]+.*");
        Matcher m = p.matcher(seq3);
        if (m.matches()) {
            seq3 = convertDegenerateSeq(seq3);
        }

        return seq3;
    }

    /**
     * Swaps R with Y, M with K, D with H and B with V, using the same = marker as convertSeq.
     */
    public String convertDegenerateSeq(String seq) {
        seq = seq.replaceAll("R", "=");
        seq = seq.replaceAll("Y", "R");
        seq = seq.replaceAll("=", "Y");

        seq = seq.replaceAll("M", "=");
        seq = seq.replaceAll("K", "M");
        seq = seq.replaceAll("=", "K");

        seq = seq.replaceAll("D", "=");
        seq = seq.replaceAll("H", "D");
        seq = seq.replaceAll("=", "H");

        seq = seq.replaceAll("B", "=");
        seq = seq.replaceAll("V", "B");
        seq = seq.replaceAll("=", "V");

        return seq;
    }

    /**
     * Parses an enzyme file in REBASE Bairoch format and returns the type II enzymes with known cut sites.
     * @param fileName
     * @return the parsed enzymes
     */
    public List<Enzyme> parseRebaseBairochFormat(String fileName) {
        List<Enzyme> enzymes = new ArrayList<Enzyme>();
        /**
         * 记录每个酶的详细信息的变量
         */
        //The name of the enzyme (ID line)
        String id = null;
        //The accession number (AC line)
        String ac = null;
        //The enzyme type (ET line), only types containing "R2" are kept
        String type = null;
        //The organism from which the enzyme was isolated (OS line)
        String os = null;
        //The prototype of the isoschizomer family (PT line)
        String pt = null;
        //The recognition sequence and the position(s) of cleavage (RS line)
        String rs = null;

        //The methylation site (MS line)
        String ms = null;
        //The resctriction companies.
        String cr = null;
        //	The methylation companies.
        String cm = null;
        //Recognition sequence and cut sites taken from the RS line
        String recogSeq = null;
        String upperSite = null;
        String lowerSite = null;
        String lowerSequence = null;
        //  References	
        StringBuilder ref = new StringBuilder();

        String dislayedUpperSeq = null;
        String dislayedLowerSeq = null;
        String overHange = null;

        BufferedReader br = null;
        try {
            FileReader fr = new FileReader(fileName);
            br = new BufferedReader(fr);
            String line = null;

            while ((line = br.readLine()) != null) {
                // Lines are trimmed first, so indented lines match, but each tag must still be
                // followed by three spaces; substring(3) then drops the tag and one space before
                // the value is trimmed.
                line = line.trim();

                if (line.startsWith("CC   ")) {
                    continue;
                }

                if (line.startsWith("ID   ")) {
                    id = line.substring(3).trim();
                    continue;
                }

                if (line.startsWith("ET   ")) {
                    type = line.substring(3).trim();
                    continue;
                }

                if (line.startsWith("AC   ")) {
                    ac = line.substring(3).trim();
                    continue;
                }

                if (line.startsWith("OS   ")) {
                    os = line.substring(3).trim();
                    continue;
                }

                if (line.startsWith("PT   ")) {
                    pt = line.substring(3).trim();
                    continue;
                }

                // For GAATTC, 1; the first part gives recogSeq GAATTC and upperSite 1, and
                // lowerSite stays null; a second part such as GAATTC, 5 gives lowerSequence GAATTC
                // and lowerSite 5. A part without a comma throws and ends the whole parse at the
                // catch.
                if (line.startsWith("RS   ")) {
                    rs = line.substring(3);
                    String[] strs = rs.split(";");
                    String upperStr = strs[0].trim();
                    String[] upperstrs = upperStr.split(",");
                    recogSeq = upperstrs[0].trim();
                    upperSite = upperstrs[1].trim();
                    if (strs.length > 1) {
                        lowerSite = strs[1].split(",")[1].trim();
                        lowerSequence = strs[1].split(",")[0].trim();
                    }
                    continue;
                }

                if (line.startsWith("MS   ")) {
                    ms = line.substring(3).trim();
                    continue;
                }

                if (line.startsWith("CR   ")) {
                    cr = line.substring(3).trim();
                    continue;
                }
                //	The methylation companies.
                if (line.startsWith("CM   ")) {
                    cm = line.substring(3).trim();
                    continue;
                }

                // References are joined in file order: each RN value gets a trailing ;, while RA
                // and RL values are appended with no separator.
                if (line.startsWith("RN   ")) {
                    ref.append(line.substring(3).trim() + ";"); //得到参考文献
                    continue;
                }

                if (line.startsWith("RA   ")) {
                    ref.append(line.substring(3).trim()); //得到参考文献
                    continue;
                }

                if (line.startsWith("RL   ")) {
                    ref.append(line.substring(3).trim()); //得到参考文献
                    continue;
                }

                if (line.startsWith("//")) {
                    // A record is kept only if it has an ID, an upper site without ?, and a type
                    // containing R2.
                    if (id != null && upperSite != null && upperSite.indexOf("?") < 0 && type.indexOf("R2") >= 0) {
                        Enzyme enz = new Enzyme();
                        enz.setName(id);
                        enz.setAccessionNumber(ac);
                        enz.setRecognizeSeq(recogSeq);
                        //关于甲基化的信息
                        enz.setMethylation(ms);
                        //限制性内切酶的供货商
                        enz.setResctictionCompanys(cr);
                        //甲基化酶的供货商
                        enz.setMethylationCompanys(cm);
                        //prototype信息，即isoschizomer family
                        enz.setPrototype(pt);
                        //限制性内切酶的类型
                        enz.setType(type);
                        //组织来源
                        enz.setSource(os);
                        enz.setStrReference(ref.toString());
                        // With no lower site, the lower cut is the recognition length minus the
                        // upper cut: GAATTC with 1 gives 6 - 1 = 5.
                        int site5 = Integer.parseInt(upperSite);//识别位点上游的碱基
                        int site3 = 0;
                        if (lowerSite == null) {
                            site3 = recogSeq.length() - site5;
                            enz.setPositiveCutSite(site5);
                            enz.setNegativeCutSite(site3);
                            enzymes.add(enz);
                        } else if (lowerSite.indexOf("?") < 0) {
                            int temp = Integer.parseInt(lowerSite);//识别位点下游的碱基
                            site3 = -(temp - lowerSequence.length());
                            enz.setPositiveCutSite(site5);
                            enz.setNegativeCutSite(site3);
                            enzymes.add(enz);
                        }
                    }
                    // Reset on every // line, whether the record was kept or not, so no field
                    // leaks into the next record; a record not closed by // before the end of the
                    // file is never built.
                    id = null;
                    ac = null;
                    type = null;
                    os = null;
                    pt = null;
                    rs = null;
                    ms = null;
                    cr = null;
                    cm = null;
                    recogSeq = null;
                    upperSite = null;
                    lowerSite = null;
                    lowerSequence = null;
                    ref = new StringBuilder();
                }
            }
        } catch (Exception ex) {
            // Any read or parse error stops the loop here; the enzymes built before it are still
            // returned.
            Logger.getLogger(EnzymeParser.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (br != null) try { br.close(); } catch (Exception ex) {}
        }
        return enzymes;
    }

    private void caculateOverHange(String recSeq, int cutSite5, int cutSite3, Enzyme enz) {
        int len = recSeq.length();
        String hange = null;
        String upperSeq = null;
        String lowerSeq = null;

        if (cutSite5 >= 0 && cutSite3 >= 0) {
            upperSeq = recSeq;
            lowerSeq = this.convertSeq(recSeq);
        }
    }
}
