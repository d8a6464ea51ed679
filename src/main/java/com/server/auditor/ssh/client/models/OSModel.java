/*
 * Splits command output into a kernel line and an optional distribution line.
 */
package com.server.auditor.ssh.client.models;

public class OSModel {

    private String mKernel = ""; // kernel name and version
    private String mDistr = ""; // os name and version

    /**
     * Lines after the second are ignored. Any exception during parsing, such as null output, is
     * swallowed, and each field keeps whatever it held, starting from an empty string.
     */
    public OSModel(String output) {
        try {
            String[] array = output.split("\n");
            mKernel = array[0];
            if(array.length > 1) {
                mDistr = array[1];
            }
        } catch (Exception ignore) {
        }
    }

    public OSModel(String kernel, String distr) {
        mKernel = kernel;
        mDistr = distr;
    }

    public String getKernel() {
        return mKernel;
    }

    public String getDistr() {
        return mDistr;
    }
}
