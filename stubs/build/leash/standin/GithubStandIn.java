/*
 * Part of the Leash platform stand-in, not the platform: the "github" integration, computed from
 * repositories, branches, files and commits kept in memory.
 */
package build.leash.standin;

import build.leash.standin.PlatformStandIn.Failure;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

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
        String owner = args.get("organization") != null ? (String) args.get("organization") : login;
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
        Branch branch = branch(repository, args.get("branch") != null ? (String) args.get("branch") : DEFAULT_BRANCH);
        String content = branch.files.get(path);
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
        Object from = args.get("from_branch");
        Branch branch = branch(repository, from != null ? (String) from : DEFAULT_BRANCH).copy();
        if (repository.branches.containsKey(name)) throw new Failure(422, "branch " + name + " already exists");
        repository.branches.put(name, branch);
        return map("ref", "refs/heads/" + name, "object", map("sha", branch.head()));
    }

    /** The commits of the branch named by sha, else of the default branch, newest first. */
    private Object listCommits(Map<String, Object> args) {
        Repository repository = repository(args);
        Branch branch = branch(repository, args.get("sha") != null ? (String) args.get("sha") : DEFAULT_BRANCH);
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

    /** The page named by page (from 1) of perPageKey items each (30 when absent). */
    private static <T> List<T> page(List<T> items, Map<String, Object> args, String perPageKey) {
        int perPage = args.get(perPageKey) != null ? ((Number) args.get(perPageKey)).intValue() : 30;
        int page = args.get("page") != null ? ((Number) args.get("page")).intValue() : 1;
        int from = Math.min(items.size(), Math.max(0, (page - 1) * perPage));
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + Math.max(0, perPage))));
    }

    /** A map of the given keys and values, in that order; values may be null. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String sha1(String text) {
        try {
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
