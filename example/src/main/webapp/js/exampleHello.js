var exampleHello = function (name) { return "Hello " + name; };
