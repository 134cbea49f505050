/*
 * Part of the stand-in for the app's server (see ApiStubServer): what it holds. Users, sign-in
 * codes and tokens, works, collections, invite codes, business profiles, feedback, orders and AI
 * tasks live in memory and are written to state.json in the server's directory after each change;
 * uploaded files sit in files/ and unpacked designs in works/ beside it.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StubStore {
    static final class User {
        long userId;
        String phoneNumber;
        String email;
        String password;
        String userName;
        String userImg;
        String userDesc;
        int sex;
        int userAge;
        String ua;
        boolean visitor;
        Map<String, String> thirdParty = new LinkedHashMap<>();
        Map<String, String> profile = new LinkedHashMap<>();
        String inviteCode;
        String invitedByCode;
        long vipExpireTime;
        long companyVipExpireTime;
        int txt2ImageQuota;
        int backgroundQuota;
        int photo2cartoonQuota;
        int creationQuota;
        int h5DesignQuota;
        long createdTime;
        int loginType;
        String loginSource;
    }

    static final class Code {
        long validateId;
        String target;
        String type;
        String code;
        long expires;
        int tries;
        boolean used;
    }

    static final class WorksItem {
        long designId;
        long typeTemplateId;
        int index;
        String thumb;
        // a video works: its video file, 1 being made / 2 done / 3 failed, when it should be done, the config it was made from
        String video;
        int generateStatus;
        long finishTimeStamp;
        String videoInfo;
    }

    static final class Works {
        long userWorksId;
        long userId;
        String title;
        int designType = 1;
        long templateId;
        int width;
        int height;
        int sizeType;
        int mmWidth;
        int mmHeight;
        int mmBleed;
        long size;
        long createdTime;
        long updatedTime;
        List<WorksItem> items = new ArrayList<>();
    }

    static final class Collect {
        long collectId;
        long userId;
        int type;
        long typeId;
        long time;
    }

    static final class Order {
        String orderNo;
        long userId;
        long productId;
        int productType;
        int buyNum;
        String couponCode;
        String paySource;
        String channel;
        int isDiscount;
        double amount;
        int days;
        boolean paid;
        long createdTime;
    }

    static final class Feedback {
        long id;
        long userId;
        String ua;
        String content;
        String contact;
        String detail;
        List<String> files = new ArrayList<>();
        long time;
    }

    static final class Task {
        String taskId;
        long userId;
        String kind;
        String input;
        String resultUrl;
        String text;
        int status;
        Map<String, Object> extra = new LinkedHashMap<>();
        long time;
    }

    static final class State {
        long nextId = 10000;
        Map<Long, User> users = new LinkedHashMap<>();
        Map<String, Long> tokens = new LinkedHashMap<>();
        Map<Long, Code> codes = new LinkedHashMap<>();
        Map<Long, Works> works = new LinkedHashMap<>();
        List<Collect> collects = new ArrayList<>();
        Map<String, Order> orders = new LinkedHashMap<>();
        List<Feedback> feedback = new ArrayList<>();
        Map<String, Task> tasks = new LinkedHashMap<>();
        Map<String, String> filesByMd5 = new LinkedHashMap<>();
        List<Map<String, Object>> reports = new ArrayList<>();
        Map<String, List<String>> uploads = new LinkedHashMap<>();
    }

    final File dir;
    final File filesDir;
    final File worksDir;
    private final File stateFile;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    State state = new State();

    StubStore(File dir) {
        this.dir = dir;
        this.filesDir = new File(dir, "files");
        this.worksDir = new File(dir, "works");
        this.stateFile = new File(dir, "state.json");
        filesDir.mkdirs();
        worksDir.mkdirs();
        if (stateFile.isFile()) {
            try {
                State loaded = gson.fromJson(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8), State.class);
                if (loaded != null) {
                    state = loaded;
                }
            } catch (IOException | RuntimeException e) {
                System.out.println("[stub-server] state.json unreadable, starting empty: " + e);
            }
        }
    }

    synchronized long nextId() {
        return ++state.nextId;
    }

    synchronized void save() {
        try {
            File tmp = new File(dir, "state.json.tmp");
            Files.write(tmp.toPath(), gson.toJson(state).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), stateFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            System.out.println("[stub-server] could not write state.json: " + e);
        }
    }

    User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        Long id = state.tokens.get(token);
        return id == null ? null : state.users.get(id);
    }

    User find(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (User u : state.users.values()) {
            String v = "phone".equals(field) ? u.phoneNumber : "email".equals(field) ? u.email : "ua".equals(field) ? (u.visitor ? u.ua : null)
                    : u.thirdParty.get(field);
            if (value.equals(v)) {
                return u;
            }
        }
        return null;
    }

    User findByInviteCode(String code) {
        for (User u : state.users.values()) {
            if (code != null && code.equalsIgnoreCase(u.inviteCode)) {
                return u;
            }
        }
        return null;
    }
}
