/*
 * Tests two file parsers on small inputs written by the test: REBASE Bairoch-format enzyme
 * records, the sequence string helpers of EnzymeParser, and codon usage files that
 * CondonUsageTableParser.main stores in the database. Extending H2Test gives the class a fresh
 * in-memory H2 database and wraps each test in a transaction that is rolled back afterwards. The
 * codon test then reads the stored rows back through CondonUsageTableDAO.
 */
package com.brirador.npnc2;

import static org.junit.Assert.*;

import com.brirador.npnc2.dao.CondonUsageTableDAO;
import com.brirador.npnc2.pojo.CondonUsageTable;
import com.brirador.npnc2.pojo.Enzyme;
import com.brirador.npnc2.util.CondonUsageTableParser;
import com.brirador.npnc2.util.EnzymeParser;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Test;

public class ParserTest extends H2Test {

    /**
     * Overwrites the file with the text in the platform's default encoding and returns it, so a
     * call can be nested inside parser setup.
     */
    static File write(File f, String text) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    @Test
    public void rebaseBairochFile() throws Exception {
        File f = write(File.createTempFile("rebase", ".txt"),
                "CC   test file\nID   EcoRI\nET   R2\nOS   Escherichia coli\nPT   EcoRI\nRS   GAATTC, 1;\nCR   FN\n"
                + "RN   [1]\nRA   Greene P.J.\nRL   Nucl. Acids Res.\n//\n"
                + "ID   M.EcoRI\nET   M2\nRS   GAATTC, 1;\n//\n"               // no R2: dropped
                + "ID   Unk\nET   R2\nRS   GATC, ?;\n//\n"                      // "?" cut: dropped
                + "ID   BbvI\nET   R2\nRS   GCAGC, 8; GCTGC, 12;\n//\n"         // bottom-strand cut: kept
                + "ID   UnkLow\nET   R2\nRS   GCAGC, 8; GCTGC, ?;\n//\n"        // "?" bottom cut: dropped
                + "ID   Bad\nET   R2\nRS   GAATTC;\n//\nID   After\nET   R2\nRS   GAATTC, 1;\n//\n"); // ends the read
        f.deleteOnExit();
        List<Enzyme> es = new EnzymeParser().parseRebaseBairochFormat(f.getPath());
        assertEquals(2, es.size());
        Enzyme eco = es.get(0), bbv = es.get(1);
        assertEquals("EcoRI", eco.getName());
        assertEquals("GAATTC", eco.getRecognizeSeq());
        assertEquals(1, eco.getPositiveCutSite());
        // The bottom-strand cut is derived from the top one: sequence length 6 minus cut 1 gives
        // 5.
        assertEquals(5, eco.getNegativeCutSite());
        assertEquals("Escherichia coli", eco.getSource());
        assertEquals("FN", eco.getResctictionCompanys());
        // The expected value joins RN with ";" and appends RA and RL directly.
        assertEquals("[1];Greene P.J.Nucl. Acids Res.", eco.getStrReference());
        assertEquals("BbvI", bbv.getName());
        assertEquals(8, bbv.getPositiveCutSite());
        // The second RS value gives the bottom cut: length 5 minus 12 gives -7.
        assertEquals(-7, bbv.getNegativeCutSite());
        assertNull(bbv.getSource());
        assertEquals("", bbv.getStrReference());
    }

    @Test
    public void sequenceHelpers() {
        EnzymeParser p = new EnzymeParser();
        assertEquals("GAAT^TC", p.insertCleave(2, "GAATTC"));
        // The sign of the offset does not change where the mark goes: both calls put it 2
        // characters from the end.
        assertEquals("GAAT^TC", p.insertCleave(-2, "GAATTC"));
        assertEquals("AAGCNN^", p.addSeqN(2, "AAGC", true));
        assertEquals("^NNAAGC", p.addSeqN(2, "AAGC", false));
        assertEquals("  AC", p.addSpace("AC", 2));
        assertEquals("CTTAAG", p.convertSeq("GAATTC"));
        // Each IUPAC code is complemented in place with no reversal, so GAATTC gives CTTAAG.
        assertEquals("TYRKMHDVBNSW", p.convertSeq("ARYMKDHBVNSW"));
    }

    @Test
    public void codonUsageTablesOfTheFolder() throws Exception {
        File dir = new File("E://CodonUsageTables");
        dir.mkdirs();
        write(new File(dir, "Mus_musculus.cu"), "GCU A 0.26 18.5 1234\nGCA A\nGCC A 0.40 28.0 2000\n"); // a short line sets what it has
        write(new File(dir, "Ecoli.cu"), "UUU F 0.57 22.1 3000\n");
        write(new File(dir, "notes.txt"), "not a table\n");
        CondonUsageTableParser.main(new String[0]);
        s().beginTransaction();
        CondonUsageTableDAO dao = new CondonUsageTableDAO();
        // The expected four rows are three from Mus_musculus.cu and one from Ecoli.cu, so
        // notes.txt must add none.
        assertEquals(4, dao.findAll().size());
        // The table name is the file name without its .cu extension.
        List<CondonUsageTable> mus = dao.findByTableName("Mus_musculus");
        assertEquals(3, mus.size());
        CondonUsageTable gcc = null;
        for (CondonUsageTable t : mus) if (t.getCodon().equals("GCC")) gcc = t;
        assertEquals("A", gcc.getAminoAcid());
        assertEquals(0.40, gcc.getPercentInAminoAcid(), 1e-9);
        assertEquals(28.0, gcc.getPercentInAll(), 1e-9);
        assertEquals(2000, gcc.getCondonCounts(), 1e-9);
        assertEquals("UUU", dao.findByTableName("Ecoli").get(0).getCodon());
    }
}
