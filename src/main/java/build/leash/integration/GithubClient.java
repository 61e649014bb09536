/*
 * Wraps GitHub operations as calls through a LeashIntegrations instance, one client method per
 * operation. Each operation has a nested parameter class: callers set values with fluent setters,
 * and the matching client method turns them into a fresh HashMap with toMap. That map goes to
 * leash.call together with the integration name "github" and the operation name. Whatever call
 * returns comes back as a plain Object, and any LeashError it throws reaches the caller. The
 * parameter objects are the only state a caller builds up, and nothing here checks that required
 * values were set before a call.
 */
package build.leash.integration;

import build.leash.sdk.LeashError;
import build.leash.sdk.LeashIntegrations;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one LeashIntegrations reference and nothing else. Every public operation uses the same
 * instance, so all GitHub calls made through one client share whatever configuration that instance
 * carries.
 */
public class GithubClient {
    /**
     * Set once in the constructor and never reassigned, so the client cannot be pointed at a
     * different LeashIntegrations afterwards.
     */
    private final LeashIntegrations leash;

    /**
     * The argument is stored without a null check. A null here does not fail at construction; it
     * fails with a NullPointerException on the first operation, when leash.call is reached.
     */
    public GithubClient(LeashIntegrations leash) {
        this.leash = leash;
    }

    /**
     * Builder for the create_or_update_file operation. Each setter overwrites the earlier value
     * and returns this, so calls can be chained in any order, and a setter called twice keeps its
     * last value. Fields that are never set stay null.
     */
    public static class CreateOrUpdateFileParams {
        private String owner;
        private String repo;
        private String path;
        private String content;
        private String message;
        private String branch;
        private String sha;

        public CreateOrUpdateFileParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public CreateOrUpdateFileParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public CreateOrUpdateFileParams path(String path) {
            this.path = path;
            return this;
        }

        public CreateOrUpdateFileParams content(String content) {
            this.content = content;
            return this;
        }

        public CreateOrUpdateFileParams message(String message) {
            this.message = message;
            return this;
        }

        public CreateOrUpdateFileParams branch(String branch) {
            this.branch = branch;
            return this;
        }

        public CreateOrUpdateFileParams sha(String sha) {
            this.sha = sha;
            return this;
        }

        /**
         * Builds a new map on each call, so a params object can be reused or changed after one
         * request without altering a map already handed to leash. Six keys are always written even
         * when their value is null, so the map then holds null entries. Only sha is left out when
         * unset.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            map.put("path", path);
            map.put("content", content);
            map.put("message", message);
            map.put("branch", branch);
            // sha is the one optional key here. With owner "o", repo "r", path "a.txt", content
            // "x", message "m", branch "main" and no sha, the map has exactly six entries; setting
            // sha adds a seventh.
            if (sha != null) map.put("sha", sha);
            return map;
        }
    }

    /**
     * Builder for search_repositories. Only query is written unconditionally; page and perpage are
     * sent only when set.
     */
    public static class SearchRepositoriesParams {
        private String query;
        /**
         * Page values are held as Double, so passing 2 through the setter needs a boxed Double
         * such as 2.0. The map carries that Double unchanged.
         */
        private Double page;
        private Double perpage;

        public SearchRepositoriesParams query(String query) {
            this.query = query;
            return this;
        }

        public SearchRepositoriesParams page(Double page) {
            this.page = page;
            return this;
        }

        public SearchRepositoriesParams perpage(Double perpage) {
            this.perpage = perpage;
            return this;
        }

        /**
         * query is put even when null, so an unset query still produces a "query" key with a null
         * value. A caller that sets only query gets a one-entry map.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("query", query);
            if (page != null) map.put("page", page);
            // The field perpage is sent under the key "perPage" in camel case, the same spelling
            // ListCommitsParams uses. Most other builders here send "per_page". Copying this line
            // into another builder therefore changes the key the remote side receives.
            if (perpage != null) map.put("perPage", perpage);
            return map;
        }
    }

    /**
     * Builder for create_repository. name is the only key always written; the other three appear
     * only when set.
     */
    public static class CreateRepositoryParams {
        private String name;
        private String description;
        /**
         * Named privateField because private is a reserved word in Java and cannot be a field
         * name. toMap maps it back to the key "private".
         */
        private Boolean privateField;
        private Boolean autoinit;

        public CreateRepositoryParams name(String name) {
            this.name = name;
            return this;
        }

        public CreateRepositoryParams description(String description) {
            this.description = description;
            return this;
        }

        /**
         * Takes a Boolean rather than a boolean, so null is possible and means "leave the key
         * out". Boolean.FALSE, by contrast, is sent explicitly as false.
         */
        public CreateRepositoryParams privateField(Boolean privateField) {
            this.privateField = privateField;
            return this;
        }

        public CreateRepositoryParams autoinit(Boolean autoinit) {
            this.autoinit = autoinit;
            return this;
        }

        /**
         * Leaving description, privateField and autoinit unset yields a one-entry map containing
         * only name. Setting privateField to false and autoinit to true adds "private" false and
         * "autoInit" true.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("name", name);
            if (description != null) map.put("description", description);
            // This is where the Java field name is translated to the wire key "private". Renaming
            // the field does not change the key, but editing the string does.
            if (privateField != null) map.put("private", privateField);
            // The field autoinit is sent under the camel-case key "autoInit".
            if (autoinit != null) map.put("autoInit", autoinit);
            return map;
        }
    }

    /**
     * Builder for get_file_contents. owner, repo and path are always written; branch only when
     * set.
     */
    public static class GetFileContentsParams {
        private String owner;
        private String repo;
        private String path;
        private String branch;

        public GetFileContentsParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public GetFileContentsParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public GetFileContentsParams path(String path) {
            this.path = path;
            return this;
        }

        public GetFileContentsParams branch(String branch) {
            this.branch = branch;
            return this;
        }

        /**
         * When branch is null no "branch" key is added at all, rather than a null entry. Any
         * choice of a default branch is therefore left to whatever handles the call.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            map.put("path", path);
            // branch is optional here, while CreateOrUpdateFileParams always sends its branch key,
            // even as null.
            if (branch != null) map.put("branch", branch);
            return map;
        }
    }

    /**
     * Builder for push_files. All five keys are written unconditionally, so every unset field
     * shows up in the map as a null value.
     */
    public static class PushFilesParams {
        private String owner;
        private String repo;
        private String branch;
        /**
         * Typed as List<Object>, so nothing here checks the shape of each file entry. Whatever
         * objects the caller puts in the list are passed on as they are.
         */
        private List<Object> files;
        private String message;

        public PushFilesParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public PushFilesParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public PushFilesParams branch(String branch) {
            this.branch = branch;
            return this;
        }

        /**
         * Stores the caller's list reference, not a copy. Changes the caller makes to that list
         * before the client method runs are included in the request.
         */
        public PushFilesParams files(List<Object> files) {
            this.files = files;
            return this;
        }

        public PushFilesParams message(String message) {
            this.message = message;
            return this;
        }

        /**
         * Has no optional keys, so the map always has exactly five entries regardless of which
         * setters were called.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            map.put("branch", branch);
            // The same list reference stored by the setter is placed in the map. A null list
            // produces a "files" key mapped to null.
            map.put("files", files);
            map.put("message", message);
            return map;
        }
    }

    /**
     * Builder for create_issue. owner, repo and title are always written; body, assignees,
     * milestone and labels only when non-null.
     */
    public static class CreateIssueParams {
        private String owner;
        private String repo;
        private String title;
        private String body;
        private List<Object> assignees;
        /**
         * milestone is a Double, so a milestone number is carried as a floating-point value, for
         * example 3.0 for milestone 3.
         */
        private Double milestone;
        private List<Object> labels;

        public CreateIssueParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public CreateIssueParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public CreateIssueParams title(String title) {
            this.title = title;
            return this;
        }

        public CreateIssueParams body(String body) {
            this.body = body;
            return this;
        }

        public CreateIssueParams assignees(List<Object> assignees) {
            this.assignees = assignees;
            return this;
        }

        public CreateIssueParams milestone(Double milestone) {
            this.milestone = milestone;
            return this;
        }

        public CreateIssueParams labels(List<Object> labels) {
            this.labels = labels;
            return this;
        }

        /**
         * Setting only owner, repo and title gives a three-entry map. An empty assignees list is
         * still non-null, so it is sent as an empty list rather than left out.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            map.put("title", title);
            if (body != null) map.put("body", body);
            if (assignees != null) map.put("assignees", assignees);
            if (milestone != null) map.put("milestone", milestone);
            if (labels != null) map.put("labels", labels);
            return map;
        }
    }

    /**
     * Builder for create_pull_request. owner, repo, title, head and base are always written; body,
     * draft and maintainerCanModify only when set.
     */
    public static class CreatePullRequestParams {
        private String owner;
        private String repo;
        private String title;
        private String body;
        private String head;
        private String base;
        private Boolean draft;
        private Boolean maintainerCanModify;

        public CreatePullRequestParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public CreatePullRequestParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public CreatePullRequestParams title(String title) {
            this.title = title;
            return this;
        }

        public CreatePullRequestParams body(String body) {
            this.body = body;
            return this;
        }

        public CreatePullRequestParams head(String head) {
            this.head = head;
            return this;
        }

        public CreatePullRequestParams base(String base) {
            this.base = base;
            return this;
        }

        public CreatePullRequestParams draft(Boolean draft) {
            this.draft = draft;
            return this;
        }

        public CreatePullRequestParams maintainerCanModify(Boolean maintainerCanModify) {
            this.maintainerCanModify = maintainerCanModify;
            return this;
        }

        /**
         * head and base are put between the optional checks but are unconditional, so an unset
         * head or base still appears as a null entry. draft false is sent, while draft null is
         * omitted.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            map.put("title", title);
            if (body != null) map.put("body", body);
            map.put("head", head);
            map.put("base", base);
            if (draft != null) map.put("draft", draft);
            // The camel-case field maintainerCanModify is sent under the snake-case key
            // "maintainer_can_modify".
            if (maintainerCanModify != null) map.put("maintainer_can_modify", maintainerCanModify);
            return map;
        }
    }

    /**
     * Builder for fork_repository. organization is the only optional value; owner and repo are
     * always sent.
     */
    public static class ForkRepositoryParams {
        private String owner;
        private String repo;
        private String organization;

        public ForkRepositoryParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public ForkRepositoryParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public ForkRepositoryParams organization(String organization) {
            this.organization = organization;
            return this;
        }

        /**
         * Without organization the map has two entries. Setting organization to any non-null
         * string, including an empty one, adds a third.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            if (organization != null) map.put("organization", organization);
            return map;
        }
    }

    /**
     * Builder for create_branch. branch is always written; fromBranch only when set.
     */
    public static class CreateBranchParams {
        private String owner;
        private String repo;
        private String branch;
        private String fromBranch;

        public CreateBranchParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public CreateBranchParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public CreateBranchParams branch(String branch) {
            this.branch = branch;
            return this;
        }

        public CreateBranchParams fromBranch(String fromBranch) {
            this.fromBranch = fromBranch;
            return this;
        }

        /**
         * owner, repo and branch are put even when null, so a request built without a branch name
         * still carries a "branch" key.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            map.put("branch", branch);
            // The field fromBranch is sent under the snake-case key "from_branch" and is left out
            // entirely when null.
            if (fromBranch != null) map.put("from_branch", fromBranch);
            return map;
        }
    }

    /**
     * Builder for list_commits. owner and repo are required keys; sha, page and perpage are added
     * only when set.
     */
    public static class ListCommitsParams {
        private String owner;
        private String repo;
        private String sha;
        private Double page;
        private Double perpage;

        public ListCommitsParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public ListCommitsParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public ListCommitsParams sha(String sha) {
            this.sha = sha;
            return this;
        }

        public ListCommitsParams page(Double page) {
            this.page = page;
            return this;
        }

        public ListCommitsParams perpage(Double perpage) {
            this.perpage = perpage;
            return this;
        }

        /**
         * With page 1.0 and perpage 50.0 and no sha, the map holds owner, repo, page and perPage,
         * four entries in total.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            if (sha != null) map.put("sha", sha);
            if (page != null) map.put("page", page);
            // Uses "perPage" like SearchRepositoriesParams, not the "per_page" written by
            // ListIssuesParams and the search builders.
            if (perpage != null) map.put("perPage", perpage);
            return map;
        }
    }

    /**
     * Builder for list_issues. Apart from owner and repo, each of its seven other values is
     * optional and is omitted when null.
     */
    public static class ListIssuesParams {
        private String owner;
        private String repo;
        private String direction;
        private List<Object> labels;
        private Double page;
        private Double perPage;
        private String since;
        private String sort;
        private String state;

        public ListIssuesParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public ListIssuesParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public ListIssuesParams direction(String direction) {
            this.direction = direction;
            return this;
        }

        public ListIssuesParams labels(List<Object> labels) {
            this.labels = labels;
            return this;
        }

        public ListIssuesParams page(Double page) {
            this.page = page;
            return this;
        }

        public ListIssuesParams perPage(Double perPage) {
            this.perPage = perPage;
            return this;
        }

        public ListIssuesParams since(String since) {
            this.since = since;
            return this;
        }

        public ListIssuesParams sort(String sort) {
            this.sort = sort;
            return this;
        }

        public ListIssuesParams state(String state) {
            this.state = state;
            return this;
        }

        /**
         * Only owner and repo are always present. Setting state to "open" and labels to a
         * two-element list yields a four-entry map, with the list passed by reference.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            if (direction != null) map.put("direction", direction);
            if (labels != null) map.put("labels", labels);
            if (page != null) map.put("page", page);
            // Here the key is the snake-case "per_page", unlike the "perPage" sent by
            // SearchRepositoriesParams and ListCommitsParams.
            if (perPage != null) map.put("per_page", perPage);
            if (since != null) map.put("since", since);
            if (sort != null) map.put("sort", sort);
            if (state != null) map.put("state", state);
            return map;
        }
    }

    /**
     * Builder for update_issue. owner, repo and issueNumber are always sent; every field that can
     * be changed is sent only when non-null.
     */
    public static class UpdateIssueParams {
        private String owner;
        private String repo;
        /**
         * Issue numbers are carried as Double, so issue 42 is passed as 42.0.
         */
        private Double issueNumber;
        private String title;
        private String body;
        private List<Object> assignees;
        private Double milestone;
        private List<Object> labels;
        private String state;

        public UpdateIssueParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public UpdateIssueParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public UpdateIssueParams issueNumber(Double issueNumber) {
            this.issueNumber = issueNumber;
            return this;
        }

        public UpdateIssueParams title(String title) {
            this.title = title;
            return this;
        }

        public UpdateIssueParams body(String body) {
            this.body = body;
            return this;
        }

        public UpdateIssueParams assignees(List<Object> assignees) {
            this.assignees = assignees;
            return this;
        }

        public UpdateIssueParams milestone(Double milestone) {
            this.milestone = milestone;
            return this;
        }

        public UpdateIssueParams labels(List<Object> labels) {
            this.labels = labels;
            return this;
        }

        public UpdateIssueParams state(String state) {
            this.state = state;
            return this;
        }

        /**
         * Because each changeable field is left out when null, an update that sets only state to
         * "closed" sends just owner, repo, issue_number and state. There is no way to send an
         * explicit null for title or body through this builder.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            // The camel-case issueNumber becomes the key "issue_number". It is put
            // unconditionally, so an unset number is sent as a null value.
            map.put("issue_number", issueNumber);
            if (title != null) map.put("title", title);
            if (body != null) map.put("body", body);
            if (assignees != null) map.put("assignees", assignees);
            if (milestone != null) map.put("milestone", milestone);
            if (labels != null) map.put("labels", labels);
            if (state != null) map.put("state", state);
            return map;
        }
    }

    /**
     * Builder for add_issue_comment. All four keys, including body, are always written.
     */
    public static class AddIssueCommentParams {
        private String owner;
        private String repo;
        private Double issueNumber;
        private String body;

        public AddIssueCommentParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public AddIssueCommentParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public AddIssueCommentParams issueNumber(Double issueNumber) {
            this.issueNumber = issueNumber;
            return this;
        }

        public AddIssueCommentParams body(String body) {
            this.body = body;
            return this;
        }

        /**
         * The map always has exactly four entries; an unset body or issueNumber appears as a null
         * value rather than being left out.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            map.put("issue_number", issueNumber);
            map.put("body", body);
            return map;
        }
    }

    /**
     * Builder for search_code. q is the one unconditional key; order, page and perPage are
     * optional.
     */
    public static class SearchCodeParams {
        private String q;
        private String order;
        private Double page;
        private Double perPage;

        public SearchCodeParams q(String q) {
            this.q = q;
            return this;
        }

        public SearchCodeParams order(String order) {
            this.order = order;
            return this;
        }

        public SearchCodeParams page(Double page) {
            this.page = page;
            return this;
        }

        public SearchCodeParams perPage(Double perPage) {
            this.perPage = perPage;
            return this;
        }

        /**
         * With only q set, the map holds a single "q" entry. The Double perPage is sent under
         * "per_page".
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("q", q);
            if (order != null) map.put("order", order);
            if (page != null) map.put("page", page);
            if (perPage != null) map.put("per_page", perPage);
            return map;
        }
    }

    /**
     * Builder for search_issues. It has the same shape as SearchCodeParams plus an optional sort.
     */
    public static class SearchIssuesParams {
        private String q;
        private String order;
        private Double page;
        private Double perPage;
        private String sort;

        public SearchIssuesParams q(String q) {
            this.q = q;
            return this;
        }

        public SearchIssuesParams order(String order) {
            this.order = order;
            return this;
        }

        public SearchIssuesParams page(Double page) {
            this.page = page;
            return this;
        }

        public SearchIssuesParams perPage(Double perPage) {
            this.perPage = perPage;
            return this;
        }

        public SearchIssuesParams sort(String sort) {
            this.sort = sort;
            return this;
        }

        /**
         * q is always written, even as null. The four other keys appear only for values that were
         * set, so this map has between one and five entries.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("q", q);
            if (order != null) map.put("order", order);
            if (page != null) map.put("page", page);
            if (perPage != null) map.put("per_page", perPage);
            if (sort != null) map.put("sort", sort);
            return map;
        }
    }

    /**
     * Builder for search_users. Its fields and toMap match SearchIssuesParams key for key.
     */
    public static class SearchUsersParams {
        private String q;
        private String order;
        private Double page;
        private Double perPage;
        private String sort;

        public SearchUsersParams q(String q) {
            this.q = q;
            return this;
        }

        public SearchUsersParams order(String order) {
            this.order = order;
            return this;
        }

        public SearchUsersParams page(Double page) {
            this.page = page;
            return this;
        }

        public SearchUsersParams perPage(Double perPage) {
            this.perPage = perPage;
            return this;
        }

        public SearchUsersParams sort(String sort) {
            this.sort = sort;
            return this;
        }

        /**
         * Produces the same key set as SearchIssuesParams.toMap; only the operation name chosen in
         * searchUsers tells the two requests apart.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("q", q);
            if (order != null) map.put("order", order);
            if (page != null) map.put("page", page);
            if (perPage != null) map.put("per_page", perPage);
            if (sort != null) map.put("sort", sort);
            return map;
        }
    }

    /**
     * Builder for get_issue. It identifies one issue by owner, repo and issueNumber, with nothing
     * optional.
     */
    public static class GetIssueParams {
        private String owner;
        private String repo;
        private Double issueNumber;

        public GetIssueParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public GetIssueParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public GetIssueParams issueNumber(Double issueNumber) {
            this.issueNumber = issueNumber;
            return this;
        }

        /**
         * Always three entries; issueNumber goes out under "issue_number".
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            map.put("issue_number", issueNumber);
            return map;
        }
    }

    /**
     * Builder for get_pull_request. It identifies one pull request by owner, repo and pullNumber.
     */
    public static class GetPullRequestParams {
        private String owner;
        private String repo;
        private Double pullNumber;

        public GetPullRequestParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public GetPullRequestParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public GetPullRequestParams pullNumber(Double pullNumber) {
            this.pullNumber = pullNumber;
            return this;
        }

        /**
         * The camel-case pullNumber is sent as "pull_number" and written even when null.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            map.put("pull_number", pullNumber);
            return map;
        }
    }

    /**
     * Builder for list_pull_requests. Beyond owner and repo, all seven filter and paging values
     * are optional.
     */
    public static class ListPullRequestsParams {
        private String owner;
        private String repo;
        private String state;
        private String head;
        private String base;
        private String sort;
        private String direction;
        private Double perPage;
        private Double page;

        public ListPullRequestsParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public ListPullRequestsParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public ListPullRequestsParams state(String state) {
            this.state = state;
            return this;
        }

        public ListPullRequestsParams head(String head) {
            this.head = head;
            return this;
        }

        public ListPullRequestsParams base(String base) {
            this.base = base;
            return this;
        }

        public ListPullRequestsParams sort(String sort) {
            this.sort = sort;
            return this;
        }

        public ListPullRequestsParams direction(String direction) {
            this.direction = direction;
            return this;
        }

        public ListPullRequestsParams perPage(Double perPage) {
            this.perPage = perPage;
            return this;
        }

        public ListPullRequestsParams page(Double page) {
            this.page = page;
            return this;
        }

        /**
         * Each filter is added only when non-null. For example, state "closed" with perPage 10.0
         * gives owner, repo, state and per_page.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            if (state != null) map.put("state", state);
            if (head != null) map.put("head", head);
            if (base != null) map.put("base", base);
            if (sort != null) map.put("sort", sort);
            if (direction != null) map.put("direction", direction);
            if (perPage != null) map.put("per_page", perPage);
            if (page != null) map.put("page", page);
            return map;
        }
    }

    /**
     * Builder for create_pull_request_review. body and event are sent unconditionally; commitId
     * and comments only when set.
     */
    public static class CreatePullRequestReviewParams {
        private String owner;
        private String repo;
        private Double pullNumber;
        private String commitId;
        private String body;
        private String event;
        private List<Object> comments;

        public CreatePullRequestReviewParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public CreatePullRequestReviewParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public CreatePullRequestReviewParams pullNumber(Double pullNumber) {
            this.pullNumber = pullNumber;
            return this;
        }

        public CreatePullRequestReviewParams commitId(String commitId) {
            this.commitId = commitId;
            return this;
        }

        public CreatePullRequestReviewParams body(String body) {
            this.body = body;
            return this;
        }

        public CreatePullRequestReviewParams event(String event) {
            this.event = event;
            return this;
        }

        public CreatePullRequestReviewParams comments(List<Object> comments) {
            this.comments = comments;
            return this;
        }

        /**
         * The map has at least five entries: owner, repo, pull_number, body and event. It can grow
         * to seven with commit_id and comments. commitId is renamed to "commit_id".
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            map.put("pull_number", pullNumber);
            if (commitId != null) map.put("commit_id", commitId);
            // body and event are put even when null, unlike body in CreatePullRequestParams, which
            // is omitted when null.
            map.put("body", body);
            map.put("event", event);
            if (comments != null) map.put("comments", comments);
            return map;
        }
    }

    /**
     * Builder for merge_pull_request. The pull request is identified by owner, repo and
     * pullNumber; the merge commit details are optional.
     */
    public static class MergePullRequestParams {
        private String owner;
        private String repo;
        private Double pullNumber;
        private String commitTitle;
        private String commitMessage;
        private String mergeMethod;

        public MergePullRequestParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public MergePullRequestParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public MergePullRequestParams pullNumber(Double pullNumber) {
            this.pullNumber = pullNumber;
            return this;
        }

        public MergePullRequestParams commitTitle(String commitTitle) {
            this.commitTitle = commitTitle;
            return this;
        }

        public MergePullRequestParams commitMessage(String commitMessage) {
            this.commitMessage = commitMessage;
            return this;
        }

        public MergePullRequestParams mergeMethod(String mergeMethod) {
            this.mergeMethod = mergeMethod;
            return this;
        }

        /**
         * commitTitle, commitMessage and mergeMethod go out as "commit_title", "commit_message"
         * and "merge_method", each only when non-null, so a bare merge request has three entries.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            map.put("pull_number", pullNumber);
            if (commitTitle != null) map.put("commit_title", commitTitle);
            if (commitMessage != null) map.put("commit_message", commitMessage);
            if (mergeMethod != null) map.put("merge_method", mergeMethod);
            return map;
        }
    }

    /**
     * Builder for get_pull_request_files. It has the same three-field shape as
     * GetPullRequestParams.
     */
    public static class GetPullRequestFilesParams {
        private String owner;
        private String repo;
        private Double pullNumber;

        public GetPullRequestFilesParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public GetPullRequestFilesParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public GetPullRequestFilesParams pullNumber(Double pullNumber) {
            this.pullNumber = pullNumber;
            return this;
        }

        /**
         * Always the same three keys; the operation name in getPullRequestFiles is what
         * distinguishes this request.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            map.put("pull_number", pullNumber);
            return map;
        }
    }

    /**
     * Builder for get_pull_request_status, again keyed by owner, repo and pullNumber.
     */
    public static class GetPullRequestStatusParams {
        private String owner;
        private String repo;
        private Double pullNumber;

        public GetPullRequestStatusParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public GetPullRequestStatusParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public GetPullRequestStatusParams pullNumber(Double pullNumber) {
            this.pullNumber = pullNumber;
            return this;
        }

        /**
         * Writes the same three unconditional keys as the other pull-request lookup builders.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            map.put("pull_number", pullNumber);
            return map;
        }
    }

    /**
     * Builder for update_pull_request_branch. It adds an optional expectedHeadSha to the usual
     * pull-request identifiers.
     */
    public static class UpdatePullRequestBranchParams {
        private String owner;
        private String repo;
        private Double pullNumber;
        private String expectedHeadSha;

        public UpdatePullRequestBranchParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public UpdatePullRequestBranchParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public UpdatePullRequestBranchParams pullNumber(Double pullNumber) {
            this.pullNumber = pullNumber;
            return this;
        }

        public UpdatePullRequestBranchParams expectedHeadSha(String expectedHeadSha) {
            this.expectedHeadSha = expectedHeadSha;
            return this;
        }

        /**
         * Writes owner, repo and pull_number as always. The head sha is added only when given.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            map.put("pull_number", pullNumber);
            // expectedHeadSha is sent as "expected_head_sha". When null, the key is absent rather
            // than null.
            if (expectedHeadSha != null) map.put("expected_head_sha", expectedHeadSha);
            return map;
        }
    }

    /**
     * Builder for get_pull_request_comments, keyed by owner, repo and pullNumber.
     */
    public static class GetPullRequestCommentsParams {
        private String owner;
        private String repo;
        private Double pullNumber;

        public GetPullRequestCommentsParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public GetPullRequestCommentsParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public GetPullRequestCommentsParams pullNumber(Double pullNumber) {
            this.pullNumber = pullNumber;
            return this;
        }

        /**
         * Three unconditional entries, with pullNumber under "pull_number".
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            map.put("pull_number", pullNumber);
            return map;
        }
    }

    /**
     * Builder for get_pull_request_reviews, keyed by owner, repo and pullNumber.
     */
    public static class GetPullRequestReviewsParams {
        private String owner;
        private String repo;
        private Double pullNumber;

        public GetPullRequestReviewsParams owner(String owner) {
            this.owner = owner;
            return this;
        }

        public GetPullRequestReviewsParams repo(String repo) {
            this.repo = repo;
            return this;
        }

        public GetPullRequestReviewsParams pullNumber(Double pullNumber) {
            this.pullNumber = pullNumber;
            return this;
        }

        /**
         * Three unconditional entries, identical in keys to the other pull-request lookup
         * builders.
         */
        Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put("owner", owner);
            map.put("repo", repo);
            map.put("pull_number", pullNumber);
            return map;
        }
    }

    /**
     * Each public method below follows this pattern: convert the builder with toMap at call time,
     * then pass "github", a fixed operation name and the map to leash.call. A null params argument
     * throws a NullPointerException before leash is reached.
     */
    public Object createOrUpdateFile(CreateOrUpdateFileParams params) throws LeashError {
        // The result of leash.call is returned unchanged as Object, and a LeashError from it is
        // not caught here, so it propagates to the caller.
        return leash.call("github", "create_or_update_file", params.toMap());
    }

    /**
     * Sends the query map under "search_repositories". Paging keys appear only if the builder had
     * them set.
     */
    public Object searchRepositories(SearchRepositoriesParams params) throws LeashError {
        return leash.call("github", "search_repositories", params.toMap());
    }

    public Object createRepository(CreateRepositoryParams params) throws LeashError {
        return leash.call("github", "create_repository", params.toMap());
    }

    /**
     * Uses "get_file_contents". Because toMap runs now, setters called on params before this point
     * are included and later ones are not.
     */
    public Object getFileContents(GetFileContentsParams params) throws LeashError {
        return leash.call("github", "get_file_contents", params.toMap());
    }

    /**
     * Any null fields reach "push_files" as explicit null entries, since PushFilesParams has no
     * optional keys.
     */
    public Object pushFiles(PushFilesParams params) throws LeashError {
        return leash.call("github", "push_files", params.toMap());
    }

    public Object createIssue(CreateIssueParams params) throws LeashError {
        return leash.call("github", "create_issue", params.toMap());
    }

    public Object createPullRequest(CreatePullRequestParams params) throws LeashError {
        return leash.call("github", "create_pull_request", params.toMap());
    }

    public Object forkRepository(ForkRepositoryParams params) throws LeashError {
        return leash.call("github", "fork_repository", params.toMap());
    }

    /**
     * Sends "create_branch". from_branch is present only when fromBranch was set on the builder.
     */
    public Object createBranch(CreateBranchParams params) throws LeashError {
        return leash.call("github", "create_branch", params.toMap());
    }

    public Object listCommits(ListCommitsParams params) throws LeashError {
        return leash.call("github", "list_commits", params.toMap());
    }

    /**
     * Calls "list_issues" with only the filters that were set; omitted filters are absent from the
     * map rather than null.
     */
    public Object listIssues(ListIssuesParams params) throws LeashError {
        return leash.call("github", "list_issues", params.toMap());
    }

    /**
     * Calls "update_issue". Only the issue identifiers and the changed fields that were set are
     * included.
     */
    public Object updateIssue(UpdateIssueParams params) throws LeashError {
        return leash.call("github", "update_issue", params.toMap());
    }

    public Object addIssueComment(AddIssueCommentParams params) throws LeashError {
        return leash.call("github", "add_issue_comment", params.toMap());
    }

    public Object searchCode(SearchCodeParams params) throws LeashError {
        return leash.call("github", "search_code", params.toMap());
    }

    public Object searchIssues(SearchIssuesParams params) throws LeashError {
        return leash.call("github", "search_issues", params.toMap());
    }

    public Object searchUsers(SearchUsersParams params) throws LeashError {
        return leash.call("github", "search_users", params.toMap());
    }

    /**
     * Calls "get_issue" with the three identifying keys.
     */
    public Object getIssue(GetIssueParams params) throws LeashError {
        return leash.call("github", "get_issue", params.toMap());
    }

    public Object getPullRequest(GetPullRequestParams params) throws LeashError {
        return leash.call("github", "get_pull_request", params.toMap());
    }

    public Object listPullRequests(ListPullRequestsParams params) throws LeashError {
        return leash.call("github", "list_pull_requests", params.toMap());
    }

    /**
     * Calls "create_pull_request_review". body and event are present in the map even when they
     * were never set.
     */
    public Object createPullRequestReview(CreatePullRequestReviewParams params) throws LeashError {
        return leash.call("github", "create_pull_request_review", params.toMap());
    }

    /**
     * Calls "merge_pull_request". The optional merge details are included only when set on the
     * builder.
     */
    public Object mergePullRequest(MergePullRequestParams params) throws LeashError {
        return leash.call("github", "merge_pull_request", params.toMap());
    }

    public Object getPullRequestFiles(GetPullRequestFilesParams params) throws LeashError {
        return leash.call("github", "get_pull_request_files", params.toMap());
    }

    public Object getPullRequestStatus(GetPullRequestStatusParams params) throws LeashError {
        return leash.call("github", "get_pull_request_status", params.toMap());
    }

    /**
     * Calls "update_pull_request_branch", adding expected_head_sha only when it was provided.
     */
    public Object updatePullRequestBranch(UpdatePullRequestBranchParams params) throws LeashError {
        return leash.call("github", "update_pull_request_branch", params.toMap());
    }

    public Object getPullRequestComments(GetPullRequestCommentsParams params) throws LeashError {
        return leash.call("github", "get_pull_request_comments", params.toMap());
    }

    /**
     * Calls "get_pull_request_reviews". Like every operation here, it returns the raw Object from
     * leash.call.
     */
    public Object getPullRequestReviews(GetPullRequestReviewsParams params) throws LeashError {
        return leash.call("github", "get_pull_request_reviews", params.toMap());
    }
}
