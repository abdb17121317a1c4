package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the app's backend: a small HTTP server (JDK httpserver) that keeps users, tokens,
 * lists, tasks, members, invitations and notifications in memory and serves the /api paths the
 * app calls, each user's uploaded photo at the /photos/ address SetPhoto gives, and stand-ins for
 * Google's web sign-in pages. Every change gets a revision number; GetChanges answers with what
 * changed after the revision the device sends as lastSyncId, less the device's own pushes.
 * Run: java backend.BackendServer (port 8765).
 */
public class BackendServer {

    static class User {
        String id = guid(), email, password, firstName, lastName = "", language = "en", dateFormat = "dd.MM.yyyy",
                startOfWeek = "1", photoUrl, photoModified, modified = now(), registrationId;
        boolean pro, showTutorial = true, normalAccount = true, sharedEmailNotifications = true;
        long rev;
        byte[] photo;
        List<String> googleAccounts = new ArrayList<String>();
        Map<String, List<String>> googleTasks = new LinkedHashMap<String, List<String>>();
    }

    static class SharedList {
        String id = guid(), owner;
        Map<String, String> details = new LinkedHashMap<String, String>(), position = new LinkedHashMap<String, String>();
        long rev;
    }

    static class Task {
        String id = guid(), list;
        Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();
        long rev;
    }

    static class Member {
        String id = guid(), list, user, email, firstName, lastName, avatar;
        double position;
        boolean owner, deleted;
        long rev;
    }

    static class Invitation {
        String id = guid(), list, email, ownerId, listName;
        boolean accepted, deleted, responded;
        long rev;
    }

    static class Notification {
        String id = guid(), user, subject, message, sender, created = now(), invitation;
        boolean active = true, deleted;
        int type = 1;
        long rev;
    }

    /** A row's change made by one device's push alone: its token, its lastSyncId, the revision it gave. */
    static class Push {
        String token;
        long lastSyncId, rev;
    }

    static class BadRequest extends RuntimeException {
        final int status;

        BadRequest(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final String[] SECTIONS = {"TaskDetails", "TaskPosition", "TaskDates", "PersonalValues"};

    private final HttpServer server;
    private final Gson gson = new GsonBuilder().create();
    private final String baseUrl;
    private long revision;
    private final List<User> users = new ArrayList<User>();
    private final Map<String, User> codes = new LinkedHashMap<String, User>(), tokens = new LinkedHashMap<String, User>(),
            verificationKeys = new LinkedHashMap<String, User>();
    private final Map<String, String> verificationEmails = new LinkedHashMap<String, String>();
    private final List<SharedList> lists = new ArrayList<SharedList>();
    private final List<Task> tasks = new ArrayList<Task>();
    private final List<Member> members = new ArrayList<Member>();
    private final List<Invitation> invitations = new ArrayList<Invitation>();
    private final List<Notification> notifications = new ArrayList<Notification>();
    private final Map<Object, Push> pushes = new LinkedHashMap<Object, Push>();
    /** Password reminders sent, by e-mail (there is no mail server). */
    public final List<String> remindedEmails = new ArrayList<String>();

    private BackendServer(int port) throws IOException {
        baseUrl = "http://127.0.0.1:" + port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.createContext("/photos/", this::photo);
        server.createContext("/google/", this::google);
        server.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        start(8765);
        System.out.println("Backend stand-in listening on http://127.0.0.1:8765");
    }

    /**
     * Stands in for the tasks a user keeps in his Google account, which the Google import reads.
     */
    public synchronized void addGoogleTasks(String email, String listName, String... titles) {
        findUser(email).googleTasks.put(listName, new ArrayList<String>(java.util.Arrays.asList(titles)));
    }

    /** The push registration id the user's device sent with its last EndSync. */
    public synchronized String registrationIdOf(String email) {
        return findUser(email).registrationId;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body;
        int status = 200;
        try {
            Map<String, String> p = params(exchange);
            Object result = route(exchange.getRequestURI().getPath(), exchange.getRequestMethod(), p, exchange);
            body = result == null ? "" : result instanceof String ? (String) result : gson.toJson(result);
        } catch (BadRequest e) {
            status = e.status;
            body = gson.toJson(map("ModelStateErrors", list(map("Message", e.getMessage()))));
        }
        reply(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the answer: an empty or missing body is sent as none. */
    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes == null || bytes.length == 0 ? -1 : bytes.length);
        if (bytes != null && bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /** Serves a user's uploaded photo at the address SetPhoto gave him; any other address is not found. */
    private synchronized void photo(HttpExchange exchange) throws IOException {
        byte[] bytes = null;
        for (User user : users) {
            if ((baseUrl + exchange.getRequestURI().getPath()).equals(user.photoUrl)) bytes = user.photo;
        }
        reply(exchange, bytes == null ? 404 : 200, "image/png", bytes);
    }

    /**
     * Stands in for Google's web sign-in pages (/google/GoogleLogIn, /google/GoogleRegister and
     * /google/import): a form for the Google account's e-mail. On submit the verdict is set as cookies
     * of this host and the browser goes on to the return address, responseUrl or this server's own.
     */
    private synchronized void google(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        if (!"POST".equals(exchange.getRequestMethod())) {
            byte[] page = ("<html><body><form method=\"post\">Google account <input name=\"Email\" type=\"email\">"
                    + " <input type=\"submit\" value=\"Sign in\"></form></body></html>").getBytes(StandardCharsets.UTF_8);
            reply(exchange, 200, "text/html; charset=utf-8", page);
            return;
        }
        String email = String.valueOf(p.get("Email"));
        Map<String, Object> verdict;
        // Any address containing "@" passes here as a Google account, with no password asked and
        // nothing checked with Google, unlike Google's real sign-in, which checks the account's
        // credentials before it reports a result.
        if (!email.contains("@")) verdict = map("ErrorMessage", "INCORRECT_EMAIL");
        else if (exchange.getRequestURI().getPath().equals("/google/import")) verdict = map("CanImport", userOfGoogleAccount(email) != null);
        else verdict = googleSignIn(email, exchange.getRequestURI().getPath().endsWith("Register"));
        for (Map.Entry<String, Object> cookie : verdict.entrySet()) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie.getKey() + "=" + cookie.getValue() + "; Path=/");
        }
        exchange.getResponseHeaders().add("Location", empty(p.get("responseUrl")) ? baseUrl : p.get("responseUrl"));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private Object route(String path, String method, Map<String, String> p, HttpExchange exchange) {
        switch (path) {
            case "/api/Account/Register": {
                require(p, "Name", "Email", "Password");
                if (!p.get("Email").contains("@")) throw new BadRequest(400, "INCORRECT_EMAIL");
                if (findUser(p.get("Email")) != null) throw new BadRequest(400, "USER_WITH_THIS_EMAIL_ALREADY_EXIST");
                if (p.get("Password").length() < 6) throw new BadRequest(400, "FIELD_TO_SHORT");
                User user = newUser(p.get("Email"));
                user.password = p.get("Password");
                String[] names = p.get("Name").trim().split(" ", 2);
                user.firstName = names[0];
                user.lastName = names.length > 1 ? names[1] : "";
                return null;
            }
            case "/api/OAuth/Authorize": {
                require(p, "Email", "Password");
                User user = findUser(p.get("Email"));
                if (user == null || !p.get("Password").equals(user.password)) throw new BadRequest(400, "INCORRECT_EMAIL_OR_PASSWORD");
                return map("Code", code(user));
            }
            case "/api/OAuth/GoogleUserAuthorize": {
                User user = verificationKeys.get(p.get("VerificationKey"));
                if (user == null) throw new BadRequest(400, "USER_NOT_FOUND");
                return map("Code", code(user));
            }
            case "/api/OAuth/Token": {
                User user = codes.remove(p.get("code"));
                if (user == null) throw new BadRequest(400, "INCORRECT_ACCESS_TOKEN");
                String token = guid();
                tokens.put(token, user);
                return map("access_token", token, "token_type", "bearer");
            }
            case "/api/Account/RemindPassword": {
                require(p, "Email");
                if (findUser(p.get("Email")) == null) throw new BadRequest(400, "USER_NOT_FOUND");
                remindedEmails.add(p.get("Email"));
                return null;
            }
            case "/api/Account/AndroidLogIn":
            case "/api/Account/AndroidRegister": {
                require(p, "Token", "Email");
                return googleSignIn(p.get("Email"), path.endsWith("Register"));
            }
            case "/api/Account/RegisterByOpenIdRequest":
            case "/api/Account/GetOpenIdEmail": {
                String email = verificationEmails.get(p.get("VerificationKey"));
                if (email == null) throw new BadRequest(400, "USER_NOT_FOUND");
                if (path.endsWith("Request") && !verificationKeys.containsKey(p.get("VerificationKey"))) {
                    User user = findUser(email) != null ? findUser(email) : newUser(email);
                    user.googleAccounts.add(email);
                    verificationKeys.put(p.get("VerificationKey"), user);
                }
                return map("VerificationKey", p.get("VerificationKey"), "Email", email);
            }
            case "/api/Account/GoogleLogIn":
            case "/api/Account/GoogleRegister":
                return map("Url", baseUrl + path.replace("/api/Account/", "/google/") + "?responseUrl=" + p.get("responseUrl"));
        }

        String token = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
        User user = tokens.get(token);
        if (user == null) throw new BadRequest(401, "INCORRECT_ACCESS_TOKEN");
        switch (path) {
            case "/api/Account/GetUserInfo":
                return userModel(user);
            case "/api/Account/GetGoogleAccountsList":
                return user.googleAccounts;
            case "/api/Account/AssociateWithGoogleAccount": {
                String email = verificationEmails.get(p.get("VerificationKey"));
                if (email == null) throw new BadRequest(400, "USER_NOT_FOUND");
                user.googleAccounts.add(email);
                verificationKeys.put(p.get("VerificationKey"), user);
                touch(user);
                return null;
            }
            case "/api/Account/GetAuthorizationKey": {
                String key = guid();
                codes.put(key, user);
                return gson.toJson(key);
            }
            case "/api/Account/ChangePassword": {
                if (user.normalAccount && !String.valueOf(p.get("OldPassword")).equals(user.password)) throw new BadRequest(400, "INCORRECT_PASSWORD");
                require(p, "NewPassword");
                if (p.get("NewPassword").length() < 6) throw new BadRequest(400, "FIELD_TO_SHORT");
                if (!p.get("NewPassword").equals(p.get("ConfirmPassword"))) throw new BadRequest(400, "PASSWORD_CONFIRM_FAIL");
                user.password = p.get("NewPassword");
                user.normalAccount = true;
                touch(user);
                return null;
            }
            case "/api/Account/ChangeEmail": {
                require(p, "Email");
                if (!p.get("Email").contains("@")) throw new BadRequest(400, "INCORRECT_EMAIL");
                if (findUser(p.get("Email")) != null) throw new BadRequest(400, "USER_WITH_THIS_EMAIL_ALREADY_EXIST");
                user.email = p.get("Email");
                touch(user);
                return null;
            }
            case "/api/Account/EditPersonalInfo": {
                if (p.containsKey("FirstName")) user.firstName = p.get("FirstName");
                if (p.containsKey("LastName")) user.lastName = p.get("LastName");
                if (p.containsKey("Language")) user.language = p.get("Language");
                if (p.containsKey("DateFormat")) user.dateFormat = p.get("DateFormat");
                if (p.containsKey("StartOfWeek")) user.startOfWeek = p.get("StartOfWeek");
                if (p.containsKey("IsSharedEmailNotificationsEnabled")) user.sharedEmailNotifications = Boolean.parseBoolean(p.get("IsSharedEmailNotificationsEnabled"));
                user.modified = empty(p.get("ModificationDate")) ? now() : p.get("ModificationDate");
                user.rev = pushed(user, user.rev, token, p);
                return null;
            }
            case "/api/Account/HideTutorial":
                user.showTutorial = false;
                touch(user);
                return null;
            case "/api/Account/DeletePhoto":
                user.photoUrl = null;
                user.photo = null;
                user.photoModified = now();
                touch(user);
                return null;
            case "/api/Account/SetPhoto":
                // The device sends the picture Base64-encoded, with line breaks.
                user.photo = empty(p.get("Photo")) ? null : java.util.Base64.getMimeDecoder().decode(p.get("Photo"));
                user.photoUrl = baseUrl + "/photos/" + guid() + ".png";
                user.photoModified = now();
                touch(user);
                return gson.toJson(user.photoUrl);
            case "/api/Gcm/EndSync":
                user.registrationId = exchange.getRequestHeaders().getFirst("registrationId");
                return null;
            case "/api/SharedLists/GetChanges":
                return changes(user, token, empty(p.get("lastSyncId")) ? 0 : Long.parseLong(p.get("lastSyncId")));
            case "/api/SharedLists/Create": {
                SharedList sharedList = new SharedList();
                sharedList.owner = user.id;
                lists.add(sharedList);
                return updateList(user, token, sharedList, p);
            }
            case "/api/SharedLists/Update":
                return updateList(user, token, accessibleList(user, p.get("Id")), p);
            case "/api/SharedLists/Delete": {
                SharedList sharedList = accessibleList(user, p.get("Id"));
                sharedList.details.put("IsDeleted", "true");
                sharedList.details.put("DeletionDate", p.get("ListDetails[DeletionDate]"));
                sharedList.details.put("ModificationDate", now());
                sharedList.rev = pushed(sharedList, sharedList.rev, token, p);
                for (Task task : tasks) {
                    if (task.list.equals(sharedList.id)) {
                        task.sections.get("TaskDetails").putAll(strings("IsDeleted", "true", "DeletionDate", p.get("ListDetails[DeletionDate]")));
                        task.rev = pushed(task, task.rev, token, p);
                    }
                }
                return null;
            }
            case "/api/SharedTasks/BatchUpdate":
                return batchUpdate(user, token, p);
            case "/api/ListMembers/Create": {
                SharedList sharedList = accessibleList(user, p.get("SharedListId"));
                Member member = addMember(sharedList, findUserById(p.get("UserId")));
                member.email = p.get("Email");
                member.firstName = p.get("FirstName");
                member.lastName = p.get("LastName");
                member.avatar = empty(p.get("AvatarUrl")) ? null : p.get("AvatarUrl");
                member.owner = Boolean.parseBoolean(p.get("IsOwner"));
                member.position = empty(p.get("Position")) ? 0 : Double.parseDouble(p.get("Position"));
                return map("MemberId", member.id);
            }
            case "/api/ListMembers/Leave":
            case "/api/ListMembers/Remove":
                for (Member member : members) {
                    if (member.id.equals(p.get("Id"))) {
                        member.deleted = true;
                        member.rev = pushed(member, member.rev, token, p);
                    }
                }
                return null;
            case "/api/ListInvitations/Invite": {
                SharedList sharedList = accessibleList(user, p.get("SharedListId"));
                Invitation invitation = new Invitation();
                invitation.list = sharedList.id;
                invitation.email = p.get("Email");
                invitation.ownerId = user.id;
                invitation.listName = sharedList.details.get("Name");
                invitation.rev = pushed(invitation, invitation.rev, token, p);
                invitations.add(invitation);
                User invited = findUser(invitation.email);
                if (invited != null) {
                    Notification notification = new Notification();
                    notification.user = invited.id;
                    notification.invitation = invitation.id;
                    notification.subject = "Invitation";
                    notification.type = 2;
                    notification.message = user.firstName + " " + user.lastName + " invites you to the list " + invitation.listName;
                    notification.sender = user.photoUrl;
                    notification.rev = ++revision;
                    notifications.add(notification);
                }
                return map("ListInvitationId", invitation.id);
            }
            case "/api/ListInvitations/Remove":
                for (Invitation invitation : invitations) {
                    if (invitation.id.equals(p.get("ListInvitationId"))) {
                        invitation.deleted = true;
                        invitation.rev = pushed(invitation, invitation.rev, token, p);
                        for (Notification notification : notifications) {
                            if (invitation.id.equals(notification.invitation)) {
                                notification.active = false;
                                notification.rev = ++revision;
                            }
                        }
                    }
                }
                return null;
            case "/api/Notifications/Update":
            case "/api/Notifications/Response":
            case "/api/Notifications/Accept": {
                Notification notification = null;
                for (Notification candidate : notifications) {
                    if (candidate.id.equals(p.get("NotificationId")) && candidate.user.equals(user.id)) notification = candidate;
                }
                if (notification == null) throw new BadRequest(400, "UNEXPECTED");
                notification.active = p.containsKey("IsActive") ? Boolean.parseBoolean(p.get("IsActive")) : false;
                notification.deleted = Boolean.parseBoolean(p.get("IsDeleted"));
                notification.rev = pushed(notification, notification.rev, token, p);
                if (notification.invitation == null) return null;
                Invitation invitation = null;
                for (Invitation candidate : invitations) {
                    if (candidate.id.equals(notification.invitation)) invitation = candidate;
                }
                // A deleted invitation notification declines the invitation unless it was answered.
                if (path.endsWith("Update") && invitation.responded) return null;
                invitation.responded = true;
                invitation.accepted = Boolean.parseBoolean(p.get("IsAccepted"));
                invitation.rev = ++revision;
                Notification answer = new Notification();
                answer.user = invitation.ownerId;
                answer.subject = "Member";
                answer.message = user.firstName + " " + user.lastName + (invitation.accepted ? " joined the list " : " declined the invitation to ") + invitation.listName;
                answer.sender = user.photoUrl;
                answer.rev = ++revision;
                notifications.add(answer);
                if (!invitation.accepted || invitation.deleted) return null;
                SharedList sharedList = null;
                for (SharedList candidate : lists) {
                    if (candidate.id.equals(invitation.list)) sharedList = candidate;
                }
                if (!canAccess(user, sharedList)) addMember(sharedList, user);
                if (path.endsWith("Response")) return null;
                List<Object> listMembers = new ArrayList<Object>(), listTasks = new ArrayList<Object>();
                for (Member member : members) {
                    if (member.list.equals(sharedList.id)) listMembers.add(memberModel(member));
                }
                for (Task task : tasks) {
                    if (task.list.equals(sharedList.id)) listTasks.add(taskModel(task));
                }
                return map("List", listModel(sharedList, user), "Members", listMembers, "Tasks", listTasks);
            }
            case "/api/Import/Import":
                if ("GET".equals(method)) return map("Url", baseUrl + "/google/import");
                return googleImport(user);
        }
        throw new BadRequest(404, "UNEXPECTED");
    }

    private Object changes(User user, String token, long since) {
        List<Object> ownLists = new ArrayList<Object>(), sharedLists = new ArrayList<Object>(), ownTasks = new ArrayList<Object>(),
                sharedTasks = new ArrayList<Object>(), userMembers = new ArrayList<Object>(), otherMembers = new ArrayList<Object>(),
                listInvitations = new ArrayList<Object>(), userNotifications = new ArrayList<Object>();
        for (SharedList sharedList : lists) {
            if (changed(sharedList, sharedList.rev, token, since) && canAccess(user, sharedList)) {
                (isShared(sharedList) ? sharedLists : ownLists).add(listModel(sharedList, user));
            }
        }
        for (Task task : tasks) {
            SharedList sharedList = findList(task.list);
            if (changed(task, task.rev, token, since) && canAccess(user, sharedList)) {
                (isShared(sharedList) ? sharedTasks : ownTasks).add(taskModel(task));
            }
        }
        for (Member member : members) {
            // A removed or departed member still gets his own membership: his device drops the list.
            if (changed(member, member.rev, token, since) && (canAccess(user, findList(member.list)) || user.id.equals(member.user))) {
                (user.id.equals(member.user) ? userMembers : otherMembers).add(memberModel(member));
            }
        }
        for (Invitation invitation : invitations) {
            if (changed(invitation, invitation.rev, token, since) && user.id.equals(invitation.ownerId)) {
                listInvitations.add(map("ListInvitationId", invitation.id, "Email", invitation.email, "OwnerId", invitation.ownerId,
                        "IsDeleted", invitation.deleted, "IsResponded", invitation.responded, "IsAccepted", invitation.accepted,
                        "SharedListId", invitation.list, "SharedListName", invitation.listName));
            }
        }
        for (Notification notification : notifications) {
            if (changed(notification, notification.rev, token, since) && user.id.equals(notification.user)) {
                userNotifications.add(map("NotificationId", notification.id, "Subject", notification.subject,
                        "Message", notification.message, "CreationDate", notification.created, "IsActive", notification.active,
                        "IsDeleted", notification.deleted, "Type", notification.type, "SenderAvatar", notification.sender,
                        "Invitation", notification.invitation == null ? null : map("ListInvitationId", notification.invitation)));
            }
        }
        return map("UserInfo", changed(user, user.rev, token, since) ? userModel(user) : null, "LastSyncDate", now(), "LastSyncId", String.valueOf(revision),
                "ModifiedLists", ownLists, "ModifiedSharedLists", sharedLists, "ModifiedTasks", ownTasks,
                "ModifiedSharedTasks", sharedTasks, "ModifiedMembers", map("UserMembers", userMembers, "OtherMembers", otherMembers),
                "ModifiedInvitations", listInvitations, "ModifiedNotifications", userNotifications);
    }

    /** Only the owner changes a list's details; every member keeps a position. */
    private Object updateList(User user, String token, SharedList sharedList, Map<String, String> p) {
        if (sharedList.owner.equals(user.id)) {
            copy(p, "ListDetails", sharedList.details);
        }
        copy(p, "ListPosition", sharedList.position);
        // The device reads both dates of every list it is sent.
        if (!sharedList.details.containsKey("ModificationDate")) sharedList.details.put("ModificationDate", now());
        if (!sharedList.position.containsKey("ModificationDate")) sharedList.position.put("ModificationDate", now());
        sharedList.rev = pushed(sharedList, sharedList.rev, token, p);
        return map("Id", sharedList.id);
    }

    /**
     * Each section of a sent task is kept unless the server holds a newer one of it.
     */
    private Object batchUpdate(User user, String token, Map<String, String> p) {
        List<Object> result = new ArrayList<Object>();
        for (int i = 0; p.containsKey("Tasks[" + i + "][Method]"); i++) {
            String prefix = "Tasks[" + i + "]";
            Task task = null;
            if (!"Create".equals(p.get(prefix + "[Method]"))) {
                for (Task candidate : tasks) {
                    if (candidate.id.equals(p.get(prefix + "[TaskId]"))) task = candidate;
                }
            }
            if (task == null) {
                task = new Task();
                if (!empty(p.get(prefix + "[TaskId]"))) task.id = p.get(prefix + "[TaskId]");
                tasks.add(task);
            }
            task.list = accessibleList(user, p.get(prefix + "[ListId]")).id;
            for (String section : SECTIONS) {
                Map<String, String> sent = new LinkedHashMap<String, String>();
                copy(p, prefix + "[" + section + "]", sent);
                Map<String, String> held = task.sections.get(section);
                if (sent.isEmpty()) continue;
                if (held == null || String.valueOf(sent.get("ModificationDate")).compareTo(String.valueOf(held.get("ModificationDate"))) >= 0) {
                    task.sections.put(section, sent);
                }
            }
            if (!task.sections.containsKey("PersonalValues")) task.sections.put("PersonalValues", new LinkedHashMap<String, String>());
            Map<String, String> personal = task.sections.get("PersonalValues");
            if (!personal.containsKey("PersonalValuesId")) personal.put("PersonalValuesId", guid());
            if ("Delete".equals(p.get(prefix + "[Method]"))) task.sections.get("TaskDetails").put("IsDeleted", "true");
            task.rev = pushed(task, task.rev, token, p);
            Map<String, Object> model = taskModel(task);
            model.put("Method", p.get(prefix + "[Method]"));
            result.add(model);
        }
        return map("LastTasksSyncId", String.valueOf(revision), "Tasks", result);
    }

    /**
     * Moves the user's Google task lists into his account as new lists and tasks.
     */
    private Object googleImport(User user) {
        List<Object> importedLists = new ArrayList<Object>(), importedTasks = new ArrayList<Object>();
        int position = 1000;
        for (Map.Entry<String, List<String>> googleList : user.googleTasks.entrySet()) {
            SharedList sharedList = new SharedList();
            sharedList.owner = user.id;
            sharedList.details.putAll(strings("Name", googleList.getKey(), "CreationDate", now(), "ModificationDate", now(), "IsShared", "false"));
            sharedList.position.putAll(strings("Position", String.valueOf(position), "ModificationDate", now()));
            sharedList.rev = ++revision;
            lists.add(sharedList);
            importedLists.add(map("Id", sharedList.id, "IsEditable", true, "Name", googleList.getKey(), "Position", position,
                    "NotCompletedCount", googleList.getValue().size(), "ModificationDate", now(), "IsDeleted", false));
            position += 1000;
            double taskPosition = 10;
            for (String title : googleList.getValue()) {
                Task task = new Task();
                task.list = sharedList.id;
                task.sections.put("TaskDetails", strings("Title", title, "CreationDate", now(), "ModificationDate", now(), "Depth", "0"));
                task.sections.put("TaskPosition", strings("Position", String.valueOf(taskPosition), "ModificationDate", now()));
                task.sections.put("TaskDates", strings("RepeatType", "0", "ModificationDate", now()));
                task.sections.put("PersonalValues", strings("PersonalValuesId", guid(), "ModificationDate", now()));
                task.rev = ++revision;
                tasks.add(task);
                importedTasks.add(taskModel(task));
                taskPosition += 10;
            }
        }
        user.googleTasks.clear();
        return map("Lists", importedLists, "Tasks", importedTasks, "ListsCount", importedLists.size(), "TasksCount", importedTasks.size());
    }

    /**
     * A sign-in with a Google account: a verification key for its e-mail, which logs in the user
     * holding that account; registering makes a new user for an account no one holds.
     */
    private Map<String, Object> googleSignIn(String email, boolean register) {
        String key = guid();
        verificationEmails.put(key, email);
        User user = userOfGoogleAccount(email);
        if (user == null && register) {
            user = newUser(email);
            user.normalAccount = false;
            user.googleAccounts.add(email);
        }
        if (user != null) verificationKeys.put(key, user);
        return map("VerificationKey", key, "CanLogIn", user != null);
    }

    private Map<String, Object> userModel(User user) {
        return map("UserId", user.id, "Email", user.email, "FirstName", user.firstName, "LastName", user.lastName,
                "Language", user.language, "DateFormat", user.dateFormat, "StartOfWeek", user.startOfWeek, "PhotoUrl", user.photoUrl,
                "ModificationDate", user.modified, "PhotoModificationDate", user.photoModified,
                "IsDesktopNotificationsEnabled", true, "IsSharedEmailNotificationsEnabled", user.sharedEmailNotifications,
                "IsWidgetEnabled", user.pro, "IsPro", user.pro, "HasGoogleAccount", !user.googleAccounts.isEmpty(),
                "HasNormalAccount", user.normalAccount, "ShowTutorial", user.showTutorial,
                "MaxCurrentTasks", user.pro ? 10000 : 100, "MaxLists", user.pro ? 1000 : 10, "MaxSharedLists", user.pro ? 100 : 1,
                "MaxListMembers", user.pro ? 50 : 2, "MaxLocationReminders", user.pro ? 100 : 3, "CompletedHistoryDays", user.pro ? 365 : 7);
    }

    private Map<String, Object> listModel(SharedList sharedList, User user) {
        Map<String, Object> details = new LinkedHashMap<String, Object>(sharedList.details);
        details.put("IsOwner", sharedList.owner.equals(user.id));
        details.put("OwnerId", sharedList.owner);
        return map("Id", sharedList.id, "ListDetails", details, "ListPosition", sharedList.position);
    }

    private Map<String, Object> taskModel(Task task) {
        Map<String, Object> model = map("TaskId", task.id, "ListId", task.list);
        model.putAll(task.sections);
        return model;
    }

    private Map<String, Object> memberModel(Member member) {
        return map("SharedListId", member.list, "MemberId", member.id, "UserId", member.user, "Email", member.email,
                "FirstName", member.firstName, "LastName", member.lastName, "AvatarUrl", member.avatar,
                "Position", member.position, "IsOwner", member.owner, "IsDeleted", member.deleted);
    }

    private User newUser(String email) {
        User user = new User();
        user.email = email;
        user.rev = ++revision;
        users.add(user);
        SharedList inbox = new SharedList();
        inbox.owner = user.id;
        inbox.details.putAll(strings("Name", "Inbox", "IsInbox", "true", "CreationDate", now(), "ModificationDate", now()));
        inbox.position.putAll(strings("Position", "0", "ModificationDate", now()));
        inbox.rev = ++revision;
        lists.add(inbox);
        return user;
    }

    private Member addMember(SharedList sharedList, User user) {
        Member member = new Member();
        member.list = sharedList.id;
        if (user != null) {
            member.user = user.id;
            member.email = user.email;
            member.firstName = user.firstName;
            member.lastName = user.lastName;
            member.avatar = user.photoUrl;
        }
        member.rev = ++revision;
        members.add(member);
        return member;
    }

    private void touch(User user) {
        user.rev = ++revision;
    }

    /**
     * Gives a pushed row its next revision. A push sends the lastSyncId of the GetChanges it follows;
     * when nothing else changed the row since, its own change is not sent back to the device.
     */
    private long pushed(Object row, long rev, String token, Map<String, String> p) {
        Push last = pushes.get(row);
        if (!empty(p.get("lastSyncId")) && (rev <= Long.parseLong(p.get("lastSyncId")) || last != null && last.rev == rev && last.token.equals(token))) {
            Push push = new Push();
            push.token = token;
            push.lastSyncId = Long.parseLong(p.get("lastSyncId"));
            push.rev = revision + 1;
            pushes.put(row, push);
        }
        return ++revision;
    }

    /** Whether GetChanges after lastSyncId since sends the row to this device. */
    private boolean changed(Object row, long rev, String token, long since) {
        Push push = pushes.get(row);
        return rev > since && !(push != null && push.rev == rev && push.token.equals(token) && since >= push.lastSyncId);
    }

    private String code(User user) {
        String code = guid();
        codes.put(code, user);
        return code;
    }

    private User findUser(String email) {
        for (User user : users) {
            if (user.email.equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private User findUserById(String id) {
        for (User user : users) {
            if (user.id.equals(id)) return user;
        }
        return null;
    }

    private User userOfGoogleAccount(String email) {
        for (User user : users) {
            if (user.googleAccounts.contains(email)) return user;
        }
        return null;
    }

    private SharedList findList(String id) {
        for (SharedList sharedList : lists) {
            if (sharedList.id.equals(id)) return sharedList;
        }
        return null;
    }

    /** A list the user owns or belongs to; anything else is refused. */
    private SharedList accessibleList(User user, String id) {
        SharedList sharedList = findList(id);
        if (!canAccess(user, sharedList)) throw new BadRequest(400, "UNEXPECTED");
        return sharedList;
    }

    private boolean canAccess(User user, SharedList sharedList) {
        if (sharedList == null) return false;
        if (sharedList.owner.equals(user.id)) return true;
        for (Member member : members) {
            if (member.list.equals(sharedList.id) && user.id.equals(member.user) && !member.deleted) return true;
        }
        return false;
    }

    private static boolean isShared(SharedList sharedList) {
        return Boolean.parseBoolean(sharedList.details.get("IsShared"));
    }

    /** Copies the non-empty values sent as prefix[Name] into the map under Name. */
    private static void copy(Map<String, String> p, String prefix, Map<String, String> target) {
        for (Map.Entry<String, String> entry : p.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(prefix + "[") && key.indexOf(']', prefix.length()) == key.length() - 1) {
                String name = key.substring(prefix.length() + 1, key.length() - 1);
                if (empty(entry.getValue())) target.remove(name);
                else target.put(name, entry.getValue());
            }
        }
    }

    private static void require(Map<String, String> p, String... names) {
        for (String name : names) {
            if (empty(p.get(name))) throw new BadRequest(400, "FIELD_IS_REQUIRED");
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (part.isEmpty()) continue;
            String[] pair = part.split("=", 2);
            p.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
        }
        return p;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static String guid() {
        return UUID.randomUUID().toString();
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Map<String, String> strings(String... keyValues) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<Object>(java.util.Arrays.asList(items));
    }
}
