/** Stand-in of the kd.bos host: a console that opens a list with its plug-in and plays the user's part, one command a line on standard input. */
package kd.bos.host;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.form.MessageBoxResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import taxplatform.TaxPlatform;

public class Console {
    public static void reset() {
        BusinessDataServiceHelper.reset();
        TaxPlatform.reset();
        DistributeSessionlessCache.clear();
    }

    public static void main(String[] args) throws Exception {
        reset();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        ListView view = null;
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                switch (words[0]) {
                    case "open" -> view = new ListView(rest);
                    case "select" -> view.select((Object[]) rest.split("\\s+"));
                    case "org" -> RequestContext.get().setOrgId(Long.parseLong(rest));
                    case "click" -> view.click(rest);
                    case "op" -> view.invokeOperation(rest);
                    case "link" -> view.link(rest.split("\\s+")[0], rest.split("\\s+")[1]);
                    case "answer" -> view.answer(MessageBoxResult.valueOf(rest));
                    case "close" -> view.close(rest.split("\\s+")[0], returnData(rest.split("\\s+", 3)));
                    case "list" -> view.list();
                    default -> System.out.println("unknown command; use " + Arrays.asList("open", "select", "org", "click", "op", "link", "answer", "close", "list"));
                }
            } catch (Exception e) {
                System.out.println("failed: " + e);
            }
        }
    }

    /** No data, a JSON object, or a class name followed by the JSON of an object of that class. */
    private static Object returnData(String[] words) throws ClassNotFoundException {
        if (words.length == 1) {
            return null;
        }
        if (words[1].startsWith("{")) {
            return JSON.parseObject(words[1] + (words.length > 2 ? " " + words[2] : ""));
        }
        return JSON.parseObject(words[2], Class.forName(words[1]));
    }
}
