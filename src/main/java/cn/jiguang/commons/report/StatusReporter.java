package cn.jiguang.commons.report;

import java.util.ArrayList;
import java.util.List;

/** Collects the status codes the collectors report, for the caller to read and send. */
public final class StatusReporter {
    private static final StatusReporter INSTANCE = new StatusReporter();
    private final List<Integer> codes = new ArrayList<>();

    private StatusReporter() {}

    public static StatusReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void report(int code) {
        codes.add(code);
    }

    public synchronized List<Integer> drain() {
        List<Integer> out = new ArrayList<>(codes);
        codes.clear();
        return out;
    }
}
