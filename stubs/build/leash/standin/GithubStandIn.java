/*
 * Part of the Leash platform stand-in, not the platform: the "github" integration, computed from
 * repositories, branches, files, commits, issues, pull requests and reviews kept in memory.
 */
package build.leash.standin;

import build.leash.standin.PlatformStandIn.Failure;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;

/**
 * Carries out the github actions for one signed-in user. Each action reads the keys GithubClient
 * sends; a required key that is null or absent is 422 "<key> is required", and a repository,
 * branch or file that does not exist is 404.
 */
final class GithubStandIn {
    private static final String DEFAULT_BRANCH = "main";

    /** One commit of a branch. */
    private record Commit(String sha, String message, String parent) {
    }

    /** A branch: its files, path to content, and its commits, newest first. */
    private static final class Branch {
        final TreeMap<String, String> files = new TreeMap<>();
        final LinkedList<Commit> commits = new LinkedList<>();

        Branch copy() {
            Branch copy = new Branch();
            copy.files.putAll(files);
            copy.commits.addAll(commits);
            return copy;
        }

        /** The sha of the newest commit, or null before the first one. */
        String head() {
            return commits.isEmpty() ? null : commits.getFirst().sha();
        }

        /** Records the files as they stand now as a new commit on top of the head. */
        Commit commit(String message) {
            // The sha is SHA-1 of the previous head, the message and the file map's text, unlike
            // GitHub, whose commit shas hash a git commit object with tree, author and time.
            Commit commit = new Commit(sha1(head() + "\n" + message + "\n" + files), message, head());
            commits.addFirst(commit);
            return commit;
        }
    }

    private static final class Repository {
        final String owner;
        final String name;
        String description;
        boolean isPrivate;
        /** The full name of the repository this one is a fork of, or null. */
        String parent;
        final Map<String, Branch> branches = new LinkedHashMap<>();
        /** Issues and pull requests by number, from one sequence; a pull request has a "head". */
        final Map<Integer, Map<String, Object>> numbered = new LinkedHashMap<>();
        final List<Map<String, Object>> issueComments = new ArrayList<>();
        /** Reviews and review comments by pull request number, oldest first. */
        final Map<Integer, List<Map<String, Object>>> reviews = new HashMap<>();
        final Map<Integer, List<Map<String, Object>>> reviewComments = new HashMap<>();

        Repository(String owner, String name) {
            this.owner = owner;
            this.name = name;
        }

        String fullName() {
            return owner + "/" + name;
        }

        Map<String, Object> json() {
            Map<String, Object> json = map("name", name, "full_name", fullName(), "owner", map("login", owner),
                    "description", description, "private", isPrivate, "default_branch", DEFAULT_BRANCH,
                    "fork", parent != null);
            if (parent != null) json.put("parent", map("full_name", parent));
            return json;
        }
    }

    final String login;
    /** Repositories by full name, "owner/name". */
    private final Map<String, Repository> repositories = new LinkedHashMap<>();
    /** The last id given to a comment or review. */
    private int ids;

    GithubStandIn(String login) {
        this.login = login;
    }

    /** Carries out action with args and returns its result; an unknown action is 404. */
    Object call(String action, Map<String, Object> args) {
        return switch (action) {
            case "create_repository" -> createRepository(args);
            case "fork_repository" -> forkRepository(args);
            case "search_repositories" -> searchRepositories(args);
            case "create_or_update_file" -> createOrUpdateFile(args);
            case "get_file_contents" -> getFileContents(args);
            case "push_files" -> pushFiles(args);
            case "create_branch" -> createBranch(args);
            case "list_commits" -> listCommits(args);
            case "search_code" -> searchCode(args);
            case "create_issue" -> createIssue(args);
            case "get_issue" -> issue(repository(args), number(args, "issue_number"));
            case "update_issue" -> updateIssue(args);
            case "add_issue_comment" -> addIssueComment(args);
            case "list_issues" -> listIssues(args);
            case "search_issues" -> searchIssues(args);
            case "search_users" -> searchUsers(args);
            case "create_pull_request" -> createPullRequest(args);
            case "get_pull_request" -> pullRequest(repository(args), number(args, "pull_number"));
            case "list_pull_requests" -> listPullRequests(args);
            case "create_pull_request_review" -> createPullRequestReview(args);
            case "get_pull_request_reviews" -> reviewsOf(args, repository -> repository.reviews);
            case "get_pull_request_comments" -> reviewsOf(args, repository -> repository.reviewComments);
            case "get_pull_request_files" -> getPullRequestFiles(args);
            case "merge_pull_request" -> mergePullRequest(args);
            case "get_pull_request_status" -> getPullRequestStatus(args);
            case "update_pull_request_branch" -> updatePullRequestBranch(args);
            default -> throw new Failure(404, "unknown action " + action);
        };
    }

    private Object createRepository(Map<String, Object> args) {
        Repository repository = add(new Repository(login, required(args, "name")));
        repository.description = (String) args.get("description");
        repository.isPrivate = Boolean.TRUE.equals(args.get("private"));
        Branch main = new Branch();
        repository.branches.put(DEFAULT_BRANCH, main);
        if (Boolean.TRUE.equals(args.get("autoInit"))) {
            main.files.put("README.md", "# " + repository.name + "\n");
            main.commit("Initial commit");
        }
        return repository.json();
    }

    /** Copies the repository with its branches under organization, else under the signed-in user. */
    private Object forkRepository(Map<String, Object> args) {
        Repository source = repository(args);
        String owner = optional(args, "organization", login);
        Repository fork = add(new Repository(owner, source.name));
        fork.description = source.description;
        fork.isPrivate = source.isPrivate;
        fork.parent = source.fullName();
        source.branches.forEach((name, branch) -> fork.branches.put(name, branch.copy()));
        return fork.json();
    }

    private Object searchRepositories(Map<String, Object> args) {
        String query = this.<String>required(args, "query").toLowerCase(Locale.ROOT);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Repository repository : repositories.values()) {
            String text = repository.fullName() + "\n" + (repository.description == null ? "" : repository.description);
            if (text.toLowerCase(Locale.ROOT).contains(query)) items.add(repository.json());
        }
        return map("total_count", items.size(), "items", page(items, args, "perPage"));
    }

    /** Commits content at path; a file that exists is replaced only when sha is its current sha. */
    private Object createOrUpdateFile(Map<String, Object> args) {
        Repository repository = repository(args);
        String path = required(args, "path");
        String content = required(args, "content");
        String message = required(args, "message");
        Branch branch = branch(repository, required(args, "branch"));
        String current = branch.files.get(path);
        if (current != null && !sha1(current).equals(args.get("sha"))) {
            throw new Failure(409, path + " exists and sha is not its current sha");
        }
        branch.files.put(path, content);
        Commit commit = branch.commit(message);
        return map("content", map("path", path, "sha", sha1(content)),
                "commit", map("sha", commit.sha(), "message", commit.message()));
    }

    /** A file, or the list of what lies directly in a folder ("" is the top folder). */
    private Object getFileContents(Map<String, Object> args) {
        Repository repository = repository(args);
        String path = this.<String>required(args, "path").replaceAll("^/+|/+$", "");
        Branch branch = branch(repository, optional(args, "branch", DEFAULT_BRANCH));
        String content = branch.files.get(path);
        // Content comes back as plain text, unlike the GitHub contents API, which sends it
        // base64-encoded.
        if (content != null) return map("type", "file", "path", path, "sha", sha1(content), "content", content);
        String prefix = path.isEmpty() ? "" : path + "/";
        Map<String, Object> entries = new TreeMap<>();
        for (String file : branch.files.keySet()) {
            if (!file.startsWith(prefix)) continue;
            String rest = file.substring(prefix.length());
            int slash = rest.indexOf('/');
            String name = slash < 0 ? rest : rest.substring(0, slash);
            entries.putIfAbsent(name, map("type", slash < 0 ? "file" : "dir", "name", name, "path", prefix + name));
        }
        if (entries.isEmpty()) throw new Failure(404, "nothing at " + path + " in " + repository.fullName());
        return new ArrayList<>(entries.values());
    }

    /** Writes every {path, content} of files in one commit. */
    private Object pushFiles(Map<String, Object> args) {
        Repository repository = repository(args);
        Branch branch = branch(repository, required(args, "branch"));
        List<Map<String, Object>> files = required(args, "files");
        String message = required(args, "message");
        Map<String, String> writes = new LinkedHashMap<>();
        for (Map<String, Object> file : files) writes.put(required(file, "path"), required(file, "content"));
        branch.files.putAll(writes);
        Commit commit = branch.commit(message);
        return map("sha", commit.sha(), "message", commit.message());
    }

    /** A new branch at the head of from_branch, else of the default branch. */
    private Object createBranch(Map<String, Object> args) {
        Repository repository = repository(args);
        String name = required(args, "branch");
        Branch branch = branch(repository, optional(args, "from_branch", DEFAULT_BRANCH)).copy();
        if (repository.branches.containsKey(name)) throw new Failure(422, "branch " + name + " already exists");
        repository.branches.put(name, branch);
        return map("ref", "refs/heads/" + name, "object", map("sha", branch.head()));
    }

    /** The commits of the branch named by sha, else of the default branch, newest first. */
    private Object listCommits(Map<String, Object> args) {
        Repository repository = repository(args);
        Branch branch = branch(repository, optional(args, "sha", DEFAULT_BRANCH));
        List<Map<String, Object>> commits = new ArrayList<>();
        for (Commit commit : branch.commits) {
            commits.add(map("sha", commit.sha(), "commit", map("message", commit.message()),
                    "parents", commit.parent() == null ? List.of() : List.of(map("sha", commit.parent()))));
        }
        return page(commits, args, "perPage");
    }

    /** Files on each repository's default branch whose path or content contains q. */
    private Object searchCode(Map<String, Object> args) {
        String q = required(args, "q");
        List<Map<String, Object>> items = new ArrayList<>();
        for (Repository repository : repositories.values()) {
            repository.branches.get(DEFAULT_BRANCH).files.forEach((path, content) -> {
                if (path.contains(q) || content.contains(q)) {
                    items.add(map("name", path.substring(path.lastIndexOf('/') + 1), "path", path,
                            "sha", sha1(content), "repository", map("full_name", repository.fullName())));
                }
            });
        }
        return map("total_count", items.size(), "items", page(items, args, "per_page"));
    }

    private Object createIssue(Map<String, Object> args) {
        Repository repository = repository(args);
        return addNumbered(repository, map("title", required(args, "title"), "body", args.get("body"),
                "state", "open", "assignees", optional(args, "assignees", List.of()),
                "labels", optional(args, "labels", List.of()), "milestone", args.get("milestone")));
    }

    /** Sets each key present in args; a key left out keeps its value. */
    private Object updateIssue(Map<String, Object> args) {
        Map<String, Object> issue = issue(repository(args), number(args, "issue_number"));
        for (String key : List.of("title", "body", "assignees", "milestone", "labels", "state")) {
            if (args.containsKey(key)) issue.put(key, args.get(key));
        }
        issue.put("updated_at", Instant.now().toString());
        return issue;
    }

    private Object addIssueComment(Map<String, Object> args) {
        Repository repository = repository(args);
        Map<String, Object> issue = issue(repository, number(args, "issue_number"));
        Map<String, Object> comment = map("id", ++ids, "body", required(args, "body"), "user", map("login", login));
        repository.issueComments.add(comment);
        issue.put("comments", (Integer) issue.get("comments") + 1);
        return comment;
    }

    /** The issues (not pull requests) in state carrying every label, updated at or after since. */
    private Object listIssues(Map<String, Object> args) {
        Repository repository = repository(args);
        String state = optional(args, "state", "open");
        List<Object> labels = optional(args, "labels", List.of());
        String since = optional(args, "since", null);
        List<Map<String, Object>> issues = new ArrayList<>();
        for (Map<String, Object> issue : repository.numbered.values()) {
            // Pull requests are left out, unlike GitHub's list of repository issues, which
            // includes them and marks each with a pull_request key.
            if (!issue.containsKey("head") && inState(issue, state)
                    && ((List<?>) issue.get("labels")).containsAll(labels)
                    && (since == null || !instant(issue, "updated_at").isBefore(Instant.parse(since)))) {
                issues.add(issue);
            }
        }
        sort(issues, args.get("sort"), args.get("direction"));
        return page(issues, args, "per_page");
    }

    /** Issues and pull requests of every repository whose title or body holds every word of q. */
    private Object searchIssues(Map<String, Object> args) {
        // Only words in title and body are matched; GitHub search qualifiers such as repo: or
        // is:issue are treated as plain words here.
        String[] words = this.<String>required(args, "q").toLowerCase(Locale.ROOT).split("\\s+");
        List<Map<String, Object>> items = new ArrayList<>();
        for (Repository repository : repositories.values()) {
            for (Map<String, Object> issue : repository.numbered.values()) {
                String text = (issue.get("title") + "\n" + issue.get("body")).toLowerCase(Locale.ROOT);
                if (List.of(words).stream().allMatch(text::contains)) items.add(issue);
            }
        }
        sort(items, args.get("sort"), args.get("order"));
        return map("total_count", items.size(), "items", page(items, args, "per_page"));
    }

    /** The signed-in user, repository owners and authors of issues and comments containing q. */
    private Object searchUsers(Map<String, Object> args) {
        String q = this.<String>required(args, "q").toLowerCase(Locale.ROOT);
        TreeSet<String> logins = new TreeSet<>(List.of(login));
        for (Repository repository : repositories.values()) {
            logins.add(repository.owner);
            for (Map<String, Object> item : repository.numbered.values()) logins.add(loginOf(item));
            for (Map<String, Object> comment : repository.issueComments) logins.add(loginOf(comment));
        }
        List<Map<String, Object>> users = new ArrayList<>();
        for (String user : "desc".equals(args.get("order")) ? logins.descendingSet() : logins) {
            if (user.toLowerCase(Locale.ROOT).contains(q)) users.add(map("login", user));
        }
        return map("total_count", users.size(), "items", page(users, args, "per_page"));
    }

    private Object createPullRequest(Map<String, Object> args) {
        Repository repository = repository(args);
        String title = required(args, "title");
        String head = required(args, "head");
        String base = required(args, "base");
        return addNumbered(repository, map("title", title, "body", args.get("body"), "state", "open",
                "draft", optional(args, "draft", false),
                "maintainer_can_modify", optional(args, "maintainer_can_modify", false), "merged", false,
                "head", map("ref", head, "sha", branch(repository, head).head()),
                "base", map("ref", base, "sha", branch(repository, base).head())));
    }

    /** Gives fields the next number of the repository, the signed-in user as author, and times. */
    private Map<String, Object> addNumbered(Repository repository, Map<String, Object> fields) {
        int number = repository.numbered.size() + 1;
        String now = Instant.now().toString();
        Map<String, Object> item = map("number", number);
        item.putAll(fields);
        item.putAll(map("comments", 0, "user", map("login", login), "created_at", now, "updated_at", now));
        repository.numbered.put(number, item);
        return item;
    }

    /** The pull requests in state, of head and base where given. */
    private Object listPullRequests(Map<String, Object> args) {
        Repository repository = repository(args);
        String state = optional(args, "state", "open");
        List<Map<String, Object>> pulls = new ArrayList<>();
        for (Map<String, Object> pull : repository.numbered.values()) {
            if (pull.containsKey("head") && inState(pull, state)
                    && (args.get("head") == null || args.get("head").equals(ref(pull, "head")))
                    && (args.get("base") == null || args.get("base").equals(ref(pull, "base")))) {
                pulls.add(pullRequest(repository, (Integer) pull.get("number")));
            }
        }
        sort(pulls, args.get("sort"), args.get("direction"));
        return page(pulls, args, "per_page");
    }

    /** A review of the head (or of commit_id); each of its comments becomes a review comment. */
    private Object createPullRequestReview(Map<String, Object> args) {
        Repository repository = repository(args);
        int number = number(args, "pull_number");
        Map<String, Object> pull = pullRequest(repository, number);
        String state = switch (this.<String>required(args, "event")) {
            case "APPROVE" -> "APPROVED";
            case "REQUEST_CHANGES" -> "CHANGES_REQUESTED";
            case "COMMENT" -> "COMMENTED";
            default -> throw new Failure(422, "event must be APPROVE, REQUEST_CHANGES or COMMENT");
        };
        String commitId = optional(args, "commit_id", (String) asMap(pull.get("head")).get("sha"));
        Map<String, Object> review = map("id", ++ids, "state", state, "body", args.get("body"),
                "commit_id", commitId, "user", map("login", login));
        List<Map<String, Object>> comments = new ArrayList<>();
        for (Map<String, Object> entry : optional(args, "comments", List.<Map<String, Object>>of())) {
            comments.add(map("id", ++ids, "pull_request_review_id", review.get("id"), "path", required(entry, "path"),
                    "position", entry.get("position"), "line", entry.get("line"), "body", required(entry, "body"),
                    "commit_id", commitId, "user", map("login", login)));
        }
        repository.reviews.computeIfAbsent(number, n -> new ArrayList<>()).add(review);
        repository.reviewComments.computeIfAbsent(number, n -> new ArrayList<>()).addAll(comments);
        return review;
    }

    /** The reviews or review comments of a pull request, oldest first. */
    private Object reviewsOf(Map<String, Object> args,
            Function<Repository, Map<Integer, List<Map<String, Object>>>> lists) {
        Repository repository = repository(args);
        int number = number(args, "pull_number");
        pullRequest(repository, number);
        return lists.apply(repository).getOrDefault(number, List.of());
    }

    /** The files on head that base lacks or holds with other content. */
    private Object getPullRequestFiles(Map<String, Object> args) {
        Repository repository = repository(args);
        Map<String, Object> pull = pullRequest(repository, number(args, "pull_number"));
        Branch base = branch(repository, ref(pull, "base"));
        List<Map<String, Object>> files = new ArrayList<>();
        branch(repository, ref(pull, "head")).files.forEach((path, content) -> {
            String old = base.files.get(path);
            if (!content.equals(old)) {
                files.add(map("filename", path, "status", old == null ? "added" : "modified", "sha", sha1(content)));
            }
        });
        return files;
    }

    /** Commits head's files onto base, and closes the pull request as merged. */
    private Object mergePullRequest(Map<String, Object> args) {
        Repository repository = repository(args);
        int number = number(args, "pull_number");
        Map<String, Object> pull = pullRequest(repository, number);
        if (!"open".equals(pull.get("state"))) throw new Failure(405, "pull request #" + number + " is not open");
        if (!List.of("merge", "squash", "rebase").contains(optional(args, "merge_method", "merge"))) {
            throw new Failure(422, "merge_method must be merge, squash or rebase");
        }
        // Every merge method makes the same single commit with head's files laid over base, unlike
        // GitHub, where merge, squash and rebase shape history differently and a merge combines
        // changes from both sides.
        Branch base = branch(repository, ref(pull, "base"));
        base.files.putAll(branch(repository, ref(pull, "head")).files);
        String title = optional(args, "commit_title", "Merge pull request #" + number);
        String message = optional(args, "commit_message", null);
        Commit commit = base.commit(message != null ? title + "\n\n" + message : title);
        pull.put("state", "closed");
        pull.put("merged", true);
        pull.put("updated_at", Instant.now().toString());
        return map("sha", commit.sha(), "merged", true, "message", "Pull Request successfully merged");
    }

    /** The combined status of the head commit: the stand-in runs no checks, so none is reported. */
    private Object getPullRequestStatus(Map<String, Object> args) {
        Map<String, Object> pull = pullRequest(repository(args), number(args, "pull_number"));
        return map("state", "pending", "sha", asMap(pull.get("head")).get("sha"), "total_count", 0,
                "statuses", List.of());
    }

    /** Commits base's files that head lacks onto head; head's own changes stand. */
    private Object updatePullRequestBranch(Map<String, Object> args) {
        Repository repository = repository(args);
        Map<String, Object> pull = pullRequest(repository, number(args, "pull_number"));
        Branch head = branch(repository, ref(pull, "head"));
        Object expected = args.get("expected_head_sha");
        if (expected != null && !expected.equals(head.head())) {
            throw new Failure(422, "expected_head_sha is not the head sha " + head.head());
        }
        // Only files head lacks are taken from base; a file both hold keeps head's content, unlike
        // GitHub, which merges base's changes into head.
        branch(repository, ref(pull, "base")).files.forEach(head.files::putIfAbsent);
        Commit commit = head.commit("Merge branch '" + ref(pull, "base") + "' into " + ref(pull, "head"));
        return map("message", "Updating pull request branch.", "sha", commit.sha());
    }

    /** The issue or pull request of that number. */
    private static Map<String, Object> issue(Repository repository, int number) {
        Map<String, Object> issue = repository.numbered.get(number);
        if (issue == null) throw new Failure(404, "issue #" + number + " not found in " + repository.fullName());
        return issue;
    }

    /** The pull request of that number, with head and base shas as their branches stand now. */
    private static Map<String, Object> pullRequest(Repository repository, int number) {
        Map<String, Object> pull = repository.numbered.get(number);
        if (pull == null || !pull.containsKey("head")) {
            throw new Failure(404, "pull request #" + number + " not found in " + repository.fullName());
        }
        for (String side : List.of("head", "base")) {
            asMap(pull.get(side)).put("sha", branch(repository, ref(pull, side)).head());
        }
        return pull;
    }

    private static String ref(Map<String, Object> pull, String side) {
        return (String) asMap(pull.get(side)).get("ref");
    }

    private static String loginOf(Map<String, Object> item) {
        return (String) asMap(item.get("user")).get("login");
    }

    private static boolean inState(Map<String, Object> item, String state) {
        return "all".equals(state) || state.equals(item.get("state"));
    }

    /**
     * Sorts by "created" (when absent), "updated" or "comments", then by number; "desc" unless
     * direction is "asc".
     */
    private static void sort(List<Map<String, Object>> items, Object sort, Object direction) {
        Comparator<Map<String, Object>> order = "comments".equals(sort)
                ? Comparator.comparingInt(item -> (Integer) item.get("comments"))
                : Comparator.comparing(item -> instant(item, "updated".equals(sort) ? "updated_at" : "created_at"));
        order = order.thenComparingInt(item -> (Integer) item.get("number"));
        items.sort("asc".equals(direction) ? order : order.reversed());
    }

    private static Instant instant(Map<String, Object> item, String key) {
        return Instant.parse((String) item.get(key));
    }

    private int number(Map<String, Object> args, String key) {
        return this.<Number>required(args, key).intValue();
    }

    private Repository add(Repository repository) {
        if (repositories.putIfAbsent(repository.fullName(), repository) != null) {
            throw new Failure(422, "repository " + repository.fullName() + " already exists");
        }
        return repository;
    }

    /** The repository named by the owner and repo keys. */
    private Repository repository(Map<String, Object> args) {
        String fullName = required(args, "owner") + "/" + required(args, "repo");
        Repository repository = repositories.get(fullName);
        if (repository == null) throw new Failure(404, "repository " + fullName + " not found");
        return repository;
    }

    private static Branch branch(Repository repository, String name) {
        Branch branch = repository.branches.get(name);
        if (branch == null) throw new Failure(404, "branch " + name + " not found in " + repository.fullName());
        return branch;
    }

    @SuppressWarnings("unchecked")
    private <T> T required(Map<String, Object> args, String key) {
        Object value = args.get(key);
        if (value == null) throw new Failure(422, key + " is required");
        return (T) value;
    }

    /** The value of key, or fallback where it is null or absent. */
    @SuppressWarnings("unchecked")
    private static <T> T optional(Map<String, Object> args, String key, T fallback) {
        return args.get(key) != null ? (T) args.get(key) : fallback;
    }

    /** The page named by page (from 1) of perPageKey items each (30 when absent). */
    private static <T> List<T> page(List<T> items, Map<String, Object> args, String perPageKey) {
        // perPage has no upper bound here, unlike GitHub, which returns at most 100 items per
        // page.
        int perPage = GithubStandIn.<Number>optional(args, perPageKey, 30).intValue();
        int page = GithubStandIn.<Number>optional(args, "page", 1).intValue();
        int from = Math.min(items.size(), Math.max(0, (page - 1) * perPage));
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + Math.max(0, perPage))));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    /** A map of the given keys and values, in that order; values may be null. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /**
     * SHA-1 of the UTF-8 text alone, unlike a git blob sha, which also hashes a header carrying
     * the length.
     */
    private static String sha1(String text) {
        try {
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
