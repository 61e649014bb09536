/*
 * Runs one new repository through a fixed sequence of github actions and prints each raw result:
 * create it with autoinit, add a file on main, read it back, create a branch feature, then list
 * that branch's commits. The owner for every later call is read from the created repository, so
 * creation has to succeed first.
 */
package build.leash.example;

import build.leash.integration.GithubClient;
import build.leash.sdk.LeashError;
import build.leash.sdk.LeashIntegrations;

import java.util.Map;

/**
 * Runs a few github actions in a row against the Leash platform at LEASH_URL, signed in with
 * LEASH_TOKEN, and prints each result. A refused call prints the platform's message and exits 1.
 */
public class GithubExample {
    public static void main(String[] args) {
        GithubClient github = new GithubClient(
                new LeashIntegrations(System.getenv("LEASH_URL"), System.getenv("LEASH_TOKEN")));
        // The clock in milliseconds gives each run its own repository name, since a repository
        // name already in use is refused.
        String name = "example-" + System.currentTimeMillis();
        try {
            Object repository = github.createRepository(
                    new GithubClient.CreateRepositoryParams().name(name).description("Example").autoinit(true));
            System.out.println("createRepository: " + repository);
            // Results are untyped JSON maps, so the owner's login is reached through casts of the
            // nested owner map.
            String owner = (String) ((Map<?, ?>) ((Map<?, ?>) repository).get("owner")).get("login");
            System.out.println("createOrUpdateFile: " + github.createOrUpdateFile(
                    new GithubClient.CreateOrUpdateFileParams().owner(owner).repo(name).branch("main")
                            .path("docs/hello.txt").content("Hello, Leash\n").message("Add hello")));
            System.out.println("getFileContents: " + github.getFileContents(
                    new GithubClient.GetFileContentsParams().owner(owner).repo(name).path("docs/hello.txt")));
            System.out.println("createBranch: " + github.createBranch(
                    new GithubClient.CreateBranchParams().owner(owner).repo(name).branch("feature")));
            System.out.println("listCommits: " + github.listCommits(
                    new GithubClient.ListCommitsParams().owner(owner).repo(name).sha("feature")));
        } catch (LeashError e) {
            System.err.println("Leash error: " + e.getMessage());
            System.exit(1);
        }
    }
}
