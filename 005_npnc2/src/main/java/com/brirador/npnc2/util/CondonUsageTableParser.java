/*
 * Loads codon usage tables from .cu files into the database. main lists the matching names in
 * directoryName with readUsageTables, parses each file into the shared condonUsageTables list, and
 * hands the whole list to the DAO in one saveList call. readUsageTables must run before
 * getFileNames, which otherwise returns null, as it also does when the directory is missing or is
 * not a directory.
 */
package com.brirador.npnc2.util;

import com.brirador.npnc2.dao.CondonUsageTableDAO;
import com.brirador.npnc2.pojo.CondonUsageTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class CondonUsageTableParser {

    private String directoryName = "E://CodonUsageTables";
    private String[] fileNames;
    /**
     * Accumulates across parseTableFile calls and is never cleared, so parsing the same file twice
     * stores its rows twice.
     */
    private List<CondonUsageTable> condonUsageTables = new ArrayList<CondonUsageTable>();
    CondonUsageTableDAO condonUsageTableDAO = new CondonUsageTableDAO();

    public void readUsageTables(String dirName) {
        File dir = new File(dirName);
        if (dir.exists() && dir.isDirectory()) {
            fileNames = dir.list(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    if (name.endsWith(".cu")) {
                        return true;
                    }
                    return false;

                }
            });
        }
    }

    /**
     * Reads the file from directoryName, not from the directory given to readUsageTables, and
     * makes one row per line, tagged with the file name without its suffix; a line sets the
     * fields it has. Errors are printed, and rows read before the error are kept.
     */
    public void parseTableFile(String fileName) {
        BufferedReader condonUsageTableReader = null;
        try {
            File condonUsageTableFile = new File(directoryName + "/" + fileName);
            // Only a trailing .cu is cut: Ecoli.cu gives Ecoli, while a name without that suffix
            // is used whole.
            String tableName = fileName.replaceAll("\\.cu$", "");
            condonUsageTableReader = new BufferedReader(new FileReader(condonUsageTableFile));
            String tempStr = null;
            CondonUsageTable cut = null;
            while ((tempStr = condonUsageTableReader.readLine()) != null) {
                // Splits on runs of whitespace; a line with leading whitespace yields an empty
                // first token, which then lands in the codon field, and a blank line still yields
                // one row with an empty codon.
                String[] strs = tempStr.split("\\s+");
                cut = new CondonUsageTable();
                cut.setTableName(tableName);
                // Columns map by position, so GCA A 0.26 0.02 1520 gives codon GCA, amino acid A
                // and the three numbers in order; extra columns are ignored, and missing ones
                // leave their fields unset.
                for (int i = 0; i < strs.length; i++) {
                    switch (i) {
                        case 0:
                            cut.setCodon(strs[0]);
                            break;
                        case 1:
                            cut.setAminoAcid(strs[1]);
                            break;
                        case 2:
                            // A non-numeric value throws here, which ends this file's loop at the
                            // catch.
                            cut.setPercentInAminoAcid(Double.parseDouble(strs[2]));
                            break;
                        case 3:
                            cut.setPercentInAll(Double.parseDouble(strs[3]));
                            break;
                        case 4:
                            cut.setCondonCounts(Double.parseDouble(strs[4]));
                            break;
                    }
                }
                condonUsageTables.add(cut);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (condonUsageTableReader != null) try { condonUsageTableReader.close(); } catch (Exception ex) {}
        }
    }

    public static void main(String[] args) {
        CondonUsageTableParser cutp = new CondonUsageTableParser();
        cutp.readUsageTables(cutp.getDirectoryName());
        for (String fileName : cutp.getFileNames()) {
            cutp.parseTableFile(fileName);
        }
        cutp.getCondonUsageTableDAO().saveList(cutp.getCondonUsageTables());
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public String[] getFileNames() {
        return fileNames;
    }

    public CondonUsageTableDAO getCondonUsageTableDAO() {
        return condonUsageTableDAO;
    }

    public List<CondonUsageTable> getCondonUsageTables() {
        return condonUsageTables;
    }
}
