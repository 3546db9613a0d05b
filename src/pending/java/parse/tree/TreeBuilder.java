package parse.tree;

import java.util.ArrayList;

/**
 * Base for a tree builder: holds the reader, tokeniser, open-element stack and target document for
 * one parse, and leaves token handling to subclasses through process.
 */
public abstract class TreeBuilder {
    public CharacterReader reader;
    public Tokeniser tokeniser;
    public org.jsoup.nodes.Document document; // current doc we are building into
    public ArrayList<org.jsoup.nodes.Element> stack; // the stack of open elements
    public String baseUri; // base URI of the input
    public Token currentState; // current token we're processing
    /**
     * Reused for every synthesised start tag; processStartTag allocates a fresh one only when this
     * instance is the token currently being processed.
     */
    public Token.StartTag startTag = new Token.StartTag(); // reused unless it is still in use
    public Token.EndTag endTag = new Token.EndTag();
    public ParseErrorList errors;
    public ParseSettings settings;

    public abstract ParseSettings defaultSettings();

    /**
     * Get the current element (last on the stack).
     *
     * @return the last element on the stack, or null if the stack is empty
     */
    public org.jsoup.nodes.Element currentElement() {
        // Returns null rather than throwing on an empty stack, so callers must null-check before
        // using the result.
        int size = stack.size();
        return size > 0 ? stack.get(size - 1) : null;
    }

    /**
     * Must run before runParser, since it creates the document, reader, tokeniser and stack that
     * parsing uses; input and baseUri must be non-null.
     */
    public void initialiseParse(String input, String baseUri, ParseErrorList errors, ParseSettings settings) {
        helper.Validate.notNull(input, "String input must not be null");
        helper.Validate.notNull(baseUri, "BaseURI must not be null");

        document = new org.jsoup.nodes.Document(baseUri);
        this.settings = settings;
        reader = new CharacterReader(input);
        this.errors = errors;

        tokeniser = new Tokeniser(reader, errors);
        // Starts with capacity 32 so ordinary nesting depths do not trigger a resize.
        stack = new ArrayList<org.jsoup.nodes.Element>(32);
        this.baseUri = baseUri;
    }

    public org.jsoup.nodes.Document parseInput(String input, String baseUri, ParseErrorList errors, ParseSettings settings) {
        initialiseParse(input, baseUri, errors, settings);
        runParser();
        return document;
    }

    public boolean processEndTag(String name) {
        // If the shared end tag is the token being processed, resetting it would corrupt that
        // token mid-use, so a new one is built instead.
        if (currentState == endTag) // don't recycle an in-use token
            return process(new Token.EndTag().name(name));
        return process(endTag.reset().name(name));
    }

    public boolean processStartTag(String name) {
        if (currentState == startTag) // don't recycle an in-use token
            return process(new Token.StartTag().name(name));
        return process(startTag.reset().name(name));
    }

    public boolean processStartTag(String name, org.jsoup.nodes.Attributes attrs) {
        if (currentState == startTag) // don't recycle an in-use token
            return process(new Token.StartTag().withAttributes(name, attrs));
        // Reset first so no name or attributes from the previous use carry over.
        startTag.reset();
        startTag.withAttributes(name, attrs);
        return process(startTag);
    }

    public void runParser() {
        while (true) {
            Token token = tokeniser.read();
            process(token);
            // Reset after processing so the tokeniser can reuse the token; the type is still read
            // afterwards to stop the loop.
            token.reset();

            // Stops after the EOF token has been processed, so process always sees EOF exactly
            // once.
            if (token.type == Token.TokenType.EOF)
                break;
        }
    }

    public abstract boolean process(Token token);
}
