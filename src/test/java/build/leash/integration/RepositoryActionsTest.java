/*
 * Exercises the repository, file, branch, commit and code search actions through the real client,
 * using the shared helpers of StandInTest. Most tests start from newRepository, whose autoinit
 * commit puts README.md on main, so commit counts and listings include it. Searches span every
 * repository the platform holds for this class, so each test searches for words only its own data
 * contains.
 */
package build.leash.integration;

import build.leash.sdk.LeashError;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The repository and content actions, through GithubClient and LeashIntegrations. */
class RepositoryActionsTest extends StandInTest {
    @Test
    void createRepositoryWithAutoInitHasAReadme() throws Exception {
        Map<String, Object> repository = map(github.createRepository(new GithubClient.CreateRepositoryParams()
                .name("created").description("Made here").privateField(true).autoinit(true)));
        assertEquals(LOGIN + "/created", repository.get("full_name"));
        assertEquals(true, repository.get("private"));
        assertEquals("main", repository.get("default_branch"));
        assertEquals("# created\n", read("created", "main", "README.md"));
    }

    @Test
    void forkCopiesFilesUnderTheOrganization() throws Exception {
        String name = newRepository();
        write(name, "main", "a.txt", "forked");
        // The fork goes under acme, keeps the repository name, and records the source as its
        // parent.
        Map<String, Object> fork = map(github.forkRepository(
                new GithubClient.ForkRepositoryParams().owner(LOGIN).repo(name).organization("acme")));
        assertEquals(true, fork.get("fork"));
        assertEquals(LOGIN + "/" + name, map(fork.get("parent")).get("full_name"));
        // The fork copied main, so a.txt written before forking reads back under acme.
        assertEquals("forked", map(github.getFileContents(new GithubClient.GetFileContentsParams()
                .owner("acme").repo(name).path("a.txt"))).get("content"));
    }

    @Test
    void searchRepositoriesMatchesDescriptionIgnoringCaseAndPages() throws Exception {
        for (String name : List.of("zebra-one", "zebra-two")) {
            github.createRepository(new GithubClient.CreateRepositoryParams().name(name).description("Striped"));
        }
        Map<String, Object> result = map(github.searchRepositories(
                new GithubClient.SearchRepositoriesParams().query("STRIPED").page(2.0).perpage(1.0)));
        assertEquals(2.0, result.get("total_count"));
        assertEquals(List.of(LOGIN + "/zebra-two"),
                list(result.get("items")).stream().map(item -> map(item).get("full_name")).toList());
    }

    @Test
    void getFileContentsReturnsWhatWasWrittenAndListsFolders() throws Exception {
        String name = newRepository();
        Map<String, Object> written = write(name, "main", "docs/guide/intro.md", "Hello");
        write(name, "main", "docs/notes.txt", "Notes");
        Map<String, Object> file = map(github.getFileContents(
                new GithubClient.GetFileContentsParams().owner(LOGIN).repo(name).path("docs/guide/intro.md")));
        assertEquals("Hello", file.get("content"));
        // The sha from the write equals the sha read back, since both are computed from the same
        // content.
        assertEquals(map(written.get("content")).get("sha"), file.get("sha"));
        List<Object> folder = list(github.getFileContents(
                new GithubClient.GetFileContentsParams().owner(LOGIN).repo(name).path("docs")));
        // A folder lists only its direct entries: docs/guide appears once, as a dir, though it
        // holds a file, and entries are sorted by name.
        assertEquals(List.of("dir:guide", "file:notes.txt"),
                folder.stream().map(entry -> map(entry).get("type") + ":" + map(entry).get("name")).toList());
    }

    @Test
    void updatingAFileNeedsItsCurrentSha() throws Exception {
        String name = newRepository();
        String sha = (String) map(write(name, "main", "a.txt", "one").get("content")).get("sha");
        // write sends no sha, so replacing an existing file is refused with the platform's
        // message.
        LeashError refused = assertThrows(LeashError.class, () -> write(name, "main", "a.txt", "two"));
        assertEquals("a.txt exists and sha is not its current sha", refused.getMessage());
        // The sha of the current content lets the replacement through.
        github.createOrUpdateFile(new GithubClient.CreateOrUpdateFileParams().owner(LOGIN).repo(name)
                .branch("main").path("a.txt").content("two").message("Update").sha(sha));
        assertEquals("two", read(name, "main", "a.txt"));
    }

    @Test
    void pushFilesWritesAllFilesInOneCommit() throws Exception {
        String name = newRepository();
        Map<String, Object> commit = map(github.pushFiles(new GithubClient.PushFilesParams().owner(LOGIN).repo(name)
                .branch("main").message("Two files").files(List.of(
                        Map.of("path", "a.txt", "content", "A"), Map.of("path", "b/c.txt", "content", "C")))));
        assertEquals("A", read(name, "main", "a.txt"));
        assertEquals("C", read(name, "main", "b/c.txt"));
        List<Object> commits = list(github.listCommits(new GithubClient.ListCommitsParams().owner(LOGIN).repo(name)));
        // The autoinit commit plus this push: two files, but one commit for them.
        assertEquals(2, commits.size());
        // Commits come newest first, so the push is at index 0.
        assertEquals(commit.get("sha"), map(commits.get(0)).get("sha"));
    }

    @Test
    void createBranchStartsAtTheSourceHeadAndDivergesFromIt() throws Exception {
        String name = newRepository();
        String head = (String) map(write(name, "main", "a.txt", "main").get("commit")).get("sha");
        Map<String, Object> branch = map(github.createBranch(
                new GithubClient.CreateBranchParams().owner(LOGIN).repo(name).branch("feature").fromBranch("main")));
        assertEquals("refs/heads/feature", branch.get("ref"));
        assertEquals(head, map(branch.get("object")).get("sha"));
        write(name, "feature", "b.txt", "feature");
        // The branch is a copy, so a file written to feature is absent from main and reading it
        // there fails.
        assertThrows(LeashError.class, () -> read(name, "main", "b.txt"));
    }

    @Test
    void listCommitsIsNewestFirstAndPaged() throws Exception {
        String name = newRepository();
        write(name, "main", "a.txt", "A");
        List<Object> newest = list(github.listCommits(
                new GithubClient.ListCommitsParams().owner(LOGIN).repo(name).sha("main").perpage(1.0)));
        assertEquals(1, newest.size());
        // Page 1 of size 1 on main is the newest commit, the write of a.txt.
        assertEquals("Write a.txt", map(map(newest.get(0)).get("commit")).get("message"));
        List<Object> second = list(github.listCommits(
                new GithubClient.ListCommitsParams().owner(LOGIN).repo(name).page(2.0).perpage(1.0)));
        assertEquals("Initial commit", map(map(second.get(0)).get("commit")).get("message"));
    }

    @Test
    void searchCodeFindsFilesByContentOnTheDefaultBranch() throws Exception {
        String name = newRepository();
        write(name, "main", "src/Needle.java", "class Needle { int haystackNeedle; }");
        github.createBranch(new GithubClient.CreateBranchParams().owner(LOGIN).repo(name).branch("side"));
        write(name, "side", "other.txt", "haystackNeedle");
        // Only default branches are searched, so other.txt on side is not found although it holds
        // the term.
        Map<String, Object> result = map(github.searchCode(new GithubClient.SearchCodeParams().q("haystackNeedle")));
        assertEquals(1.0, result.get("total_count"));
        Map<String, Object> item = map(list(result.get("items")).get(0));
        // name is the last path segment: src/Needle.java gives Needle.java.
        assertEquals("Needle.java", item.get("name"));
        assertEquals(LOGIN + "/" + name, map(item.get("repository")).get("full_name"));
    }

    @Test
    void platformRefusalsReachTheCallerWithTheirMessage() throws Exception {
        String name = newRepository();
        LeashError missing = assertThrows(LeashError.class, () -> read("nowhere", "main", "a.txt"));
        assertEquals("repository " + LOGIN + "/nowhere not found", missing.getMessage());
        LeashError required = assertThrows(LeashError.class, () -> github.createOrUpdateFile(
                new GithubClient.CreateOrUpdateFileParams().owner(LOGIN).repo(name).path("a.txt")));
        assertEquals("content is required", required.getMessage());
    }
}
