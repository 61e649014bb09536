/*
 * Exercises the issue, pull request, review and search actions end to end, each test on a fresh
 * repository from newRepository, so issue and pull request numbers start at 1. The private helpers
 * build GithubClient parameter objects with owner fixed to LOGIN and cast the results to maps.
 * openPullRequest sets up the common case of a branch feature one file ahead of main. JSON numbers
 * come back through Gson as Double, which is why they are compared with 1.0 and passed on as
 * Double.
 */
package build.leash.integration;

import build.leash.sdk.LeashError;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The issue, pull request, review and search actions, through GithubClient and LeashIntegrations. */
class IssueAndPullRequestActionsTest extends StandInTest {
    private static Map<String, Object> createIssue(String repo, String title, String body, List<Object> labels)
            throws LeashError {
        return map(github.createIssue(new GithubClient.CreateIssueParams().owner(LOGIN).repo(repo)
                .title(title).body(body).labels(labels)));
    }

    private static Map<String, Object> getIssue(String repo, Object number) throws LeashError {
        // The number is usually one read from an earlier result, already a Double, so it can be
        // passed straight back.
        return map(github.getIssue(new GithubClient.GetIssueParams().owner(LOGIN).repo(repo)
                .issueNumber((Double) number)));
    }

    /** Opens a pull request of a branch "feature" that adds feature.txt, into main. */
    private static Double openPullRequest(String repo) throws LeashError {
        // The new branch copies main, README commit included, so feature starts at main's head and
        // the write below puts it one commit ahead.
        github.createBranch(new GithubClient.CreateBranchParams().owner(LOGIN).repo(repo).branch("feature"));
        write(repo, "feature", "feature.txt", "feature");
        return (Double) map(github.createPullRequest(new GithubClient.CreatePullRequestParams().owner(LOGIN)
                .repo(repo).title("Add feature").head("feature").base("main"))).get("number");
    }

    private static Map<String, Object> getPullRequest(String repo, Double number) throws LeashError {
        return map(github.getPullRequest(new GithubClient.GetPullRequestParams().owner(LOGIN).repo(repo)
                .pullNumber(number)));
    }

    @Test
    void createIssueIsOpenAndGetIssueReturnsIt() throws Exception {
        String name = newRepository();
        Map<String, Object> created = createIssue(name, "Crash", "On start", List.of("bug"));
        // The first issue of a new repository is number 1, read back as the Double 1.0.
        assertEquals(1.0, created.get("number"));
        assertEquals("open", created.get("state"));
        Map<String, Object> issue = getIssue(name, created.get("number"));
        assertEquals("Crash", issue.get("title"));
        assertEquals(List.of("bug"), issue.get("labels"));
        assertEquals(LOGIN, map(issue.get("user")).get("login"));
        // A null title is refused the same way as an absent one, and the platform's message
        // reaches the caller unchanged as the LeashError message.
        LeashError untitled = assertThrows(LeashError.class, () -> createIssue(name, null, "No title", null));
        assertEquals("title is required", untitled.getMessage());
    }

    @Test
    void updateIssueChangesOnlyTheKeysGiven() throws Exception {
        String name = newRepository();
        createIssue(name, "Crash", "On start", null);
        // Issue 1 is the one just created, since this test has its own repository.
        github.updateIssue(new GithubClient.UpdateIssueParams().owner(LOGIN).repo(name).issueNumber(1.0)
                .state("closed"));
        Map<String, Object> issue = getIssue(name, 1.0);
        assertEquals("closed", issue.get("state"));
        assertEquals("Crash", issue.get("title"));
        assertEquals("On start", issue.get("body"));
    }

    @Test
    void addIssueCommentCountsOnTheIssue() throws Exception {
        String name = newRepository();
        createIssue(name, "Crash", null, null);
        Map<String, Object> comment = map(github.addIssueComment(new GithubClient.AddIssueCommentParams()
                .owner(LOGIN).repo(name).issueNumber(1.0).body("Seen too")));
        assertEquals("Seen too", comment.get("body"));
        // The comment count is kept on the issue itself and goes from 0 to 1.
        assertEquals(1.0, getIssue(name, 1.0).get("comments"));
    }

    @Test
    void listIssuesFiltersByStateAndLabelsAndLeavesOutPullRequests() throws Exception {
        String name = newRepository();
        createIssue(name, "Plain", null, null);
        createIssue(name, "Labelled", null, List.of("bug", "ui"));
        createIssue(name, "Closed", null, List.of("bug"));
        // Issue 3 is the one titled Closed, the third created.
        github.updateIssue(new GithubClient.UpdateIssueParams().owner(LOGIN).repo(name).issueNumber(3.0)
                .state("closed"));
        // The pull request takes number 4 from the same sequence as the issues; listIssues has to
        // skip it even though it is open.
        openPullRequest(name);
        List<Object> open = list(github.listIssues(new GithubClient.ListIssuesParams().owner(LOGIN).repo(name)));
        // By default only open items are listed, newest created first, so Labelled (2) comes
        // before Plain (1); if both share a creation time, number breaks the tie in the same
        // direction.
        assertEquals(List.of("Labelled", "Plain"), open.stream().map(issue -> map(issue).get("title")).toList());
        List<Object> bugs = list(github.listIssues(new GithubClient.ListIssuesParams().owner(LOGIN).repo(name)
                .state("all").labels(List.of("bug")).direction("asc")));
        // State all brings Closed back; both it and Labelled carry bug, and asc puts Labelled (2)
        // before Closed (3).
        assertEquals(List.of("Labelled", "Closed"), bugs.stream().map(issue -> map(issue).get("title")).toList());
    }

    @Test
    void searchIssuesNeedsEveryWordIgnoringCase() throws Exception {
        String name = newRepository();
        createIssue(name, "Quokka crash", "when saving", null);
        createIssue(name, "Quokka layout", null, null);
        // Both words must occur, in any case and order; only the first issue has saving. Search
        // spans every repository on the platform, so the word quokka must be unique to this test.
        Map<String, Object> result = map(github.searchIssues(new GithubClient.SearchIssuesParams().q("SAVING quokka")));
        assertEquals(1.0, result.get("total_count"));
        assertEquals("Quokka crash", map(list(result.get("items")).get(0)).get("title"));
    }

    @Test
    void searchUsersFindsRepositoryOwners() throws Exception {
        String name = newRepository();
        // Forking under wombats makes that login a repository owner, which searchUsers can then
        // find.
        github.forkRepository(new GithubClient.ForkRepositoryParams().owner(LOGIN).repo(name).organization("wombats"));
        Map<String, Object> result = map(github.searchUsers(new GithubClient.SearchUsersParams().q("WOMBAT")));
        // Only wombats contains wombat, ignoring case; LOGIN and other owners do not match.
        assertEquals(List.of(Map.of("login", "wombats")), result.get("items"));
    }

    @Test
    void pullRequestsShareIssueNumbersAndFollowTheirBranches() throws Exception {
        String name = newRepository();
        createIssue(name, "First", null, null);
        Double number = openPullRequest(name);
        // The issue took number 1, so the pull request gets 2.
        assertEquals(2.0, number);
        // Writing to feature after opening moves its head; getPullRequest must report the new sha,
        // not the one at creation.
        String head = (String) map(write(name, "feature", "more.txt", "more").get("commit")).get("sha");
        Map<String, Object> pull = getPullRequest(name, number);
        assertEquals(head, map(pull.get("head")).get("sha"));
        assertEquals("open", pull.get("state"));
        List<Object> intoMain = list(github.listPullRequests(new GithubClient.ListPullRequestsParams().owner(LOGIN)
                .repo(name).base("main")));
        assertEquals(1, intoMain.size());
        // No pull request has base feature, so the result is an empty JSON array, which equals
        // List.of().
        assertEquals(List.of(), github.listPullRequests(new GithubClient.ListPullRequestsParams().owner(LOGIN)
                .repo(name).base("feature")));
    }

    @Test
    void reviewsAndTheirCommentsAreKeptOldestFirst() throws Exception {
        String name = newRepository();
        Double number = openPullRequest(name);
        Map<String, Object> review = map(github.createPullRequestReview(new GithubClient.CreatePullRequestReviewParams()
                .owner(LOGIN).repo(name).pullNumber(number).event("REQUEST_CHANGES").body("Almost")
                .comments(List.of(Map.of("path", "feature.txt", "line", 1, "body", "Typo")))));
        // Without commit_id the review is tied to the pull request's current head sha.
        assertEquals(map(getPullRequest(name, number).get("head")).get("sha"), review.get("commit_id"));
        github.createPullRequestReview(new GithubClient.CreatePullRequestReviewParams().owner(LOGIN).repo(name)
                .pullNumber(number).event("APPROVE"));
        List<Object> reviews = list(github.getPullRequestReviews(new GithubClient.GetPullRequestReviewsParams()
                .owner(LOGIN).repo(name).pullNumber(number)));
        // Reviews come back in creation order, each event stored as its past-tense state.
        assertEquals(List.of("CHANGES_REQUESTED", "APPROVED"), reviews.stream().map(r -> map(r).get("state")).toList());
        Map<String, Object> comment = map(list(github.getPullRequestComments(
                new GithubClient.GetPullRequestCommentsParams().owner(LOGIN).repo(name).pullNumber(number))).get(0));
        assertEquals("Typo", comment.get("body"));
        // Each inline comment records the id of the review that carried it.
        assertEquals(review.get("id"), comment.get("pull_request_review_id"));
        // An event outside APPROVE, REQUEST_CHANGES and COMMENT is refused.
        assertThrows(LeashError.class, () -> github.createPullRequestReview(
                new GithubClient.CreatePullRequestReviewParams().owner(LOGIN).repo(name).pullNumber(number)
                        .event("LGTM")));
    }

    @Test
    void getPullRequestFilesNamesAddedAndModifiedFiles() throws Exception {
        String name = newRepository();
        Double number = openPullRequest(name);
        // README.md exists on main from autoinit, so changing it on feature makes it modified,
        // while feature.txt is added; files are listed in path order.
        github.pushFiles(new GithubClient.PushFilesParams().owner(LOGIN).repo(name).branch("feature")
                .message("Edit").files(List.of(Map.of("path", "README.md", "content", "Edited"))));
        List<Object> files = list(github.getPullRequestFiles(new GithubClient.GetPullRequestFilesParams()
                .owner(LOGIN).repo(name).pullNumber(number)));
        assertEquals(List.of("README.md:modified", "feature.txt:added"),
                files.stream().map(file -> map(file).get("filename") + ":" + map(file).get("status")).toList());
    }

    @Test
    void mergePullRequestBringsHeadToBaseOnce() throws Exception {
        String name = newRepository();
        Double number = openPullRequest(name);
        GithubClient.MergePullRequestParams merge = new GithubClient.MergePullRequestParams().owner(LOGIN).repo(name)
                .pullNumber(number).mergeMethod("squash");
        Map<String, Object> merged = map(github.mergePullRequest(merge));
        assertEquals(true, merged.get("merged"));
        // Head's files are copied onto main, so feature.txt now reads on main.
        assertEquals("feature", read(name, "main", "feature.txt"));
        List<Object> commits = list(github.listCommits(new GithubClient.ListCommitsParams().owner(LOGIN).repo(name)));
        // The merge is a new commit at the top of main, titled with the pull request number
        // because no commit_title was given.
        assertEquals(merged.get("sha"), map(commits.get(0)).get("sha"));
        assertEquals("Merge pull request #1", map(map(commits.get(0)).get("commit")).get("message"));
        assertEquals("closed", getPullRequest(name, number).get("state"));
        // The same parameters fail a second time because the pull request is now closed, which is
        // checked before anything else.
        LeashError again = assertThrows(LeashError.class, () -> github.mergePullRequest(merge));
        assertEquals("pull request #1 is not open", again.getMessage());
    }

    @Test
    void getPullRequestStatusIsPendingOnTheHead() throws Exception {
        String name = newRepository();
        Double number = openPullRequest(name);
        Map<String, Object> status = map(github.getPullRequestStatus(new GithubClient.GetPullRequestStatusParams()
                .owner(LOGIN).repo(name).pullNumber(number)));
        // No checks run, so the combined state stays pending on the head sha.
        assertEquals("pending", status.get("state"));
        assertEquals(map(getPullRequest(name, number).get("head")).get("sha"), status.get("sha"));
    }

    @Test
    void updatePullRequestBranchAddsBaseFilesWhenHeadIsAsExpected() throws Exception {
        String name = newRepository();
        Double number = openPullRequest(name);
        // main gains late.txt after the pull request opened, so feature falls behind.
        write(name, "main", "late.txt", "late");
        GithubClient.UpdatePullRequestBranchParams update = new GithubClient.UpdatePullRequestBranchParams()
                .owner(LOGIN).repo(name).pullNumber(number);
        // A head sha that does not match is refused before the branch is touched.
        assertThrows(LeashError.class, () -> github.updatePullRequestBranch(update.expectedHeadSha("0000")));
        String head = (String) map(getPullRequest(name, number).get("head")).get("sha");
        // With the current head the update commits onto feature, and the returned sha becomes its
        // new head.
        Map<String, Object> updated = map(github.updatePullRequestBranch(update.expectedHeadSha(head)));
        assertEquals(map(getPullRequest(name, number).get("head")).get("sha"), updated.get("sha"));
        assertEquals("late", read(name, "feature", "late.txt"));
        // Feature's own file is kept alongside the file brought in from main.
        assertEquals("feature", read(name, "feature", "feature.txt"));
    }
}
