package com.elmerio.jiaoyou.util.alipay;

/**
 * Alipay's result string: resultStatus={9000};memo={...};result={...}.
 * resultStatus 9000 paid, 8000 still being confirmed, anything else failed.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // Fields end with "};" (the last with "}"), so a value may itself hold ';' or braces.
        for (String part : (rawResult + ";").split("\\};")) {
            if (part.startsWith("resultStatus={")) {
                resultStatus = getValue(part);
            } else if (part.startsWith("result={")) {
                result = getValue(part);
            }
        }
    }

    private String getValue(String part) {
        return part.substring(part.indexOf("={") + 2);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
